/*
 * Subclasses FileProvider unchanged, so files are served by its default behavior.
 */
package com.ixravo.module_decibel

import androidx.core.content.FileProvider

class ShareProvider : FileProvider()
