package io.zaldara.imagepicker.control.camera

import android.hardware.Camera
import android.view.SurfaceHolder

/**
 * Shows the camera's preview on the surface while it exists and releases the camera with it.
 */
class CameraHolderCallback(private val camera: Camera) : SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera.setPreviewDisplay(holder)
        camera.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        camera.stopPreview()
        camera.setPreviewDisplay(holder)
        camera.startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera.stopPreview()
        camera.release()
    }
}
