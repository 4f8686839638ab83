/*
 * Process-wide store of the current file list. setFiles pushes a list into one shared
 * BehaviorSubject, and each getFiles subscriber first gets the latest list, then later ones.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class FileRepository {

    companion object {
        private val filesSubject = BehaviorSubject.create<ArrayList<FileEntity>>()

        fun getFiles(): Observable<ArrayList<FileEntity>> {
            return filesSubject
        }

        fun setFiles(files: ArrayList<FileEntity>) {
            filesSubject.onNext(files)
        }
    }

}
