/*
 * Shows a live back-camera preview as a list cell. The camera opens when the holder is built and
 * goes to a CameraHolderCallback registered on the preview surface. Taps on the preview go to the
 * presenter.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.view_holder

import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import com.botalov.imagepicker.R

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter
import io.zaldara.imagepicker.control.camera.CameraHolderCallback

class CameraViewHolder(
    view: View,
    private val presenter: PickerPresenter
): BaseViewHolder(view), View.OnClickListener {

    private val surfaceView = view.findViewById<SurfaceView>(R.id.camera_surface_view)
    private lateinit var camera: Camera

    init {
        surfaceView.setOnClickListener(this)

        val holder: SurfaceHolder = surfaceView.holder
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        // Camera.open throws if the back camera is unavailable or already in use, so building this
        // holder fails in that case.
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)

        holder.addCallback(CameraHolderCallback(camera))
    }

    override fun onClick(v: View?) {
        // The only listener registration is on surfaceView, so v is that view and is never null
        // here.
        presenter.onClickCameraPreview(v!!)
    }
}
