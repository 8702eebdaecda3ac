/*
 * Lets the user take a photo or pick one from the gallery, shows it, and turns the on-screen
 * ruler's readings into real lengths once the user enters the true size of a reference. The intent
 * extra chooses camera or album, and both go through a permission request and then the shared
 * toImport launcher, whose result becomes a file path that Glide loads. A camera capture is
 * written to a temp file in the app's private Pictures folder, copied into the shared images
 * collection, and the temp file is then deleted. After the length dialog sets widthPxLength and
 * heightPxLength, each ruler callback multiplies its counts by them and shows the lengths through
 * lengthFormat. The path, type, uri and temp file are kept across recreation through the saved
 * state.
 */
package com.elmemex.ui.activity

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.measure.R
import com.elmemex.ui.dialog.CustomLengthDialog2
import com.elmemex.widget.CustomRulerView2
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class CustomRulerActivity2 : AppCompatActivity() {
    /**
     * Intent extra key and its two accepted values; any other value, or none, shows an error toast
     * and finishes the screen.
     */
    companion object {
        const val IMPORT_TYPE_KEY = "import_type_key"
        const val IMPORT_TYPE_CAMERA = "import_type_camera"
        const val IMPORT_TYPE_ALBUM = "import_type_album"
    }

    /**
     * FileProvider uri of the temp capture file, given to the camera as EXTRA_OUTPUT and read back
     * by savePhotoToPic; stays null in album mode.
     */
    private var pictureUri: Uri? = null
    private var pictureFile: File? = null
    /**
     * Replaced in onCreate by the intent extra on a fresh start, and by the saved state after
     * recreation.
     */
    private var type: String = IMPORT_TYPE_CAMERA
    /**
     * Filesystem path of the shown image, resolved from the picker result and saved across
     * recreation.
     */
    private var path = ""
    private val savePathKey = "savePathKey"
    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. On RESULT_OK, camera mode copies the capture into the
     * shared gallery and deletes the temp file whether or not the copy worked, while album mode
     * uses the returned data uri. Any other result code leaves the screen without a new image.
     */
    private val toImport: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val uri = if (type == IMPORT_TYPE_CAMERA) {
                    savePhotoToPic().apply {
                        pictureFile?.delete()
                    }
                } else {
                    it.data?.data
                }
                // A null uri from a failed copy or an empty pick resolves to no path.
                path = getRealFilePath(this, uri) ?: ""
                loadImg()
            }
        }

    /**
     * Absolute public Pictures path, used for the DATA column before Android Q; on Q and later
     * only the relative form goes into RELATIVE_PATH.
     */
    private val rootPath = Environment.getExternalStorageDirectory().absoluteFile.absolutePath
    private val photoRecoveryPathByRelativePath =
        Environment.DIRECTORY_PICTURES + File.separator
    private val photoRecoveryPath = rootPath + File.separator + photoRecoveryPathByRelativePath

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_ruler2)
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars; returning the insets unchanged passes them on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        initView(savedInstanceState)
        initEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(savePathKey, path)
        // A camera or album app may still be open: its result needs these after recreation.
        outState.putString(IMPORT_TYPE_KEY, type)
        outState.putParcelable("pictureUri", pictureUri)
        outState.putString("pictureFile", pictureFile?.path)
    }

    private fun initView(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            // A missing extra matches neither constant and lands in the error branch.
            type = intent.getStringExtra(IMPORT_TYPE_KEY) ?: ""
            if (type == IMPORT_TYPE_CAMERA) {
                openCamera()
            } else if (type == IMPORT_TYPE_ALBUM) {
                openAlbum()
            } else {
                ToastUtils.getInstance(this).showShortToast("出错了")
                finish()
                // Skips the ruler setup, since the screen is already finishing.
                return
            }
        } else {
            // On recreation the picker is not launched again; the saved image path is reloaded,
            // and the type, uri and file of a pending pick or capture are restored.
            path = savedInstanceState.getString(savePathKey) ?: ""
            // Falls back to the field's current value, IMPORT_TYPE_CAMERA, when no type was saved.
            type = savedInstanceState.getString(IMPORT_TYPE_KEY) ?: type
            pictureUri = savedInstanceState.getParcelable("pictureUri")
            pictureFile = savedInstanceState.getString("pictureFile")?.let { File(it) }
            loadImg()
        }
        // Starts in setup mode; the result panel stays hidden until the dialog supplies real
        // sizes.
        gone(findViewById(R.id.ll_result))
        visible(findViewById(R.id.ll_set))
        findViewById<CustomRulerView2>(R.id.custom_ruler).setCallback(
            object : CustomRulerView2.Callback {
                // Example: widthPxLength 0.5 and countX 300 show lengthFormat(150), which is
                // 1.50m. Before the dialog both factors are 0, so readings show 0cm.
                override fun result(countX: Float, countY: Float) {
                    findViewById<TextView>(R.id.result_width).text =
                        lengthFormat(widthPxLength * countX)
                    findViewById<TextView>(R.id.result_height).text =
                        lengthFormat(heightPxLength * countY)
                }
            })
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            // The dialog returns the true width and height; dividing by the ruler's current pixel
            // span gives length per pixel, so later callbacks can scale any new span. Example: 20
            // over 400 px gives 0.05 per pixel, and a later span of 600 px shows 30cm.
            CustomLengthDialog2(this) { width, height ->
                val px = findViewById<CustomRulerView2>(R.id.custom_ruler).getPx()
                widthPxLength = width / px.first
                heightPxLength = height / px.second
                findViewById<TextView>(R.id.result_width).text = lengthFormat(width)
                findViewById<TextView>(R.id.result_height).text = lengthFormat(height)
                gone(findViewById(R.id.ll_set))
                visible(findViewById(R.id.ll_result))
            }.show()
        }
    }

    private fun loadImg() {
        // Glide loads the path asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.img))
    }

    fun gone(vararg views: android.view.View) {
        for (view in views) view.visibility = android.view.View.GONE
    }

    fun visible(vararg views: android.view.View) {
        for (view in views) view.visibility = android.view.View.VISIBLE
    }

    private fun openCamera() {
        PermissionUtils.askPermission(
            this,
            "拍摄图片需要相机权限和存储权限，是否前往授权？",
            arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ) {
            // The camera writes straight into this temp file through the FileProvider uri, so both
            // are kept in fields for the result handler and the saved state.
            pictureFile = getTempFile()
            val file = pictureFile
            if (file != null) {
                // Must match a FileProvider authority declared for this package, or getUriForFile
                // throws.
                val authority = "$packageName.fileprovider"
                pictureUri = FileProvider.getUriForFile(this, authority, file)
                ForegroundObserver.hideAd = true
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri)
                toImport.launch(intent)
            } else {
                // Temp file creation failed, so the camera would have nowhere to write.
                ToastUtils.getInstance(this).showShortToast("启动相机失败")
                finish()
            }
        }
    }

    private fun openAlbum() {
        PermissionUtils.askPermission(
            this,
            "获取相册图片需要存储权限，是否前往授权？",
            arrayOf(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ) {
            ForegroundObserver.hideAd = true
            // ACTION_PICK on the images collection returns a content uri in the result data, which
            // getRealFilePath then resolves.
            val intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            toImport.launch(intent)
        }
    }
    
    /**
     * Turns an IOException from file creation into null, which openCamera treats as a failed
     * start.
     */
    private fun getTempFile(): File? {
        return try {
            val imageFile = createImageFile()
            imageFile.createNewFile()
            imageFile
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // createTempFile adds random characters between prefix and suffix, so two captures within
        // the same second still get different names.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        // App-specific external Pictures folder; onDestroy empties this same folder when the
        // screen finishes.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )
    }

    /**
     * Scheme-less and file uris give their path directly; content uris are queried for the DATA
     * column of the first row. Any other scheme, a null or empty cursor, or a missing column
     * returns null.
     */
    private fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (null == uri) return null
        val scheme = uri.scheme
        var data: String? = null
        if (scheme == null) data =
            uri.path else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.DATA),
                null,
                null,
                null
            )
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }

    /**
     * Copies the capture into the shared images collection so it outlives the onDestroy cleanup,
     * and returns the new MediaStore uri. A null pictureUri, a failed insert, an unopened stream
     * or any exception returns null.
     */
    private fun savePhotoToPic(): Uri? {
        val imageUri = pictureUri ?: return null
        return try {
            val resolver = contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, pictureFile!!.name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // From Q, MediaStore places the file by RELATIVE_PATH; earlier versions take the
                // full path in DATA.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, photoRecoveryPathByRelativePath)
                } else {
                    put(MediaStore.Images.Media.DATA, "$photoRecoveryPath${File.separator}${pictureFile!!.name}")
                }
            }
            val newImage: Uri = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            ) ?: return null
            // use closes each stream that was opened, including on the early return inside.
            resolver.openOutputStream(newImage).use { output ->
                resolver.openInputStream(imageUri).use { input ->
                    // nothing was copied if either stream could not be opened
                    if (output == null || input == null) return null
                    input.copyTo(output)
                }
            }
            newImage
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Length per pixel along each axis, in the centimetres lengthFormat assumes; set by the length
     * dialog and 0 until then.
     */
    var widthPxLength = 0f
    var heightPxLength = 0f

    /**
     * Picks the unit by size, reading the input as centimetres: 0 or less shows 0cm, up to 100
     * whole centimetres, up to 100000 metres with two decimals, beyond that kilometres. Example:
     * 250 gives 2.50m and 150000 gives 1.50km. The decimal separator follows the default locale.
     */
    fun lengthFormat(length: Float): String {
        return when {
            length <= 0 -> "0cm"
            length <= 100 -> String.format("%.0fcm", length)  // <= 1m
            length <= 100_000f -> String.format("%.2fm", length / 100) // <= 1km
            else -> String.format("%.2fkm", length / 100_000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every file in the app's private Pictures directory, which covers temp captures
        // left behind when the result handler never ran. A screen that is only recreated keeps
        // them, since the camera may still be writing its capture there.
        if (isFinishing) getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.listFiles()?.let {
            for (file in it) {
                file.delete()
            }
        }
    }
}
