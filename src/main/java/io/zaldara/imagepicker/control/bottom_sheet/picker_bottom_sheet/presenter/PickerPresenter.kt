package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter

import android.content.Intent
import android.provider.MediaStore
import android.view.View

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileRepository
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.TypeFileEntity

import java.io.File

/**
 * Handles taps in the picker: walks directories into FileRepository and hands a chosen file, or
 * the images picked (at most imageMaxSize), to finishSelectObserver.
 */
class PickerPresenter(private val finishSelectObserver: Observer<File>, private val imageMaxSize: Int) {
    private val selectedImages = BehaviorSubject.createDefault(ArrayList<File>())

    /** The images picked so far, in the order they were tapped. */
    fun getSelectedImages(): Observable<ArrayList<File>> = selectedImages

    /**
     * Publishes the entries of the directory at path: a back entry (holding this directory's
     * path) unless it is the root, then directories and files, each by name.
     */
    fun onStartGetFiles(path: String) {
        val directory = File(path)
        val files = ArrayList<FileEntity>()
        if (directory.parentFile != null) {
            files.add(FileEntity("..", directory.path, TypeFileEntity.BACK_DIRECTORY, 0, directory.lastModified()))
        }
        directory.listFiles()
            ?.sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
            ?.forEach {
                val type = if (it.isDirectory) TypeFileEntity.DIRECTORY else TypeFileEntity.FILE
                files.add(FileEntity(it.name, it.path, type, it.length(), it.lastModified()))
            }
        FileRepository.setFiles(files)
    }

    fun onGoToParentDirectory(path: String) {
        File(path).parent?.let { onStartGetFiles(it) }
    }

    fun onSelectFile(file: FileEntity) {
        finishSelectObserver.onNext(File(file.path))
    }

    /**
     * Picks the image, or drops it when it was picked; past imageMaxSize a new one is not picked.
     */
    fun onClickImage(file: File) {
        val images = ArrayList(selectedImages.value!!)
        if (!images.remove(file) && images.size < imageMaxSize) images.add(file)
        selectedImages.onNext(images)
    }

    fun onFinishSelectImages() {
        selectedImages.value!!.forEach { finishSelectObserver.onNext(it) }
    }

    /**
     * Opens the device's camera app to take a new photo.
     */
    fun onClickCameraPreview(view: View) {
        view.context.startActivity(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
    }
}
