package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter

import android.content.Intent
import android.provider.MediaStore
import android.view.View

import io.reactivex.Observer

import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileRepository
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.TypeFileEntity

import java.io.File

/**
 * Handles taps in the picker: walks directories into FileRepository and hands a chosen file to
 * finishSelectObserver.
 */
class PickerPresenter(private val finishSelectObserver: Observer<File>) {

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

    fun onClickImage(file: File) {
        finishSelectObserver.onNext(file)
    }

    /**
     * Opens the device's camera app to take a new photo.
     */
    fun onClickCameraPreview(view: View) {
        view.context.startActivity(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
    }
}
