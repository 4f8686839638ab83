package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.zaldara.imagepicker.Picker
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.FilesPickerRecyclerViewAdapter
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileRepository
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.TypeFileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter
import java.io.File

/**
 * The picker as a bottom sheet: the device's files, of the types the Picker allows. A chosen file
 * goes to the Picker's finishSelectObserver and closes the sheet.
 */
class PickerBottomSheet : BottomSheetDialogFragment() {
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val picker = Picker.getInstance()
        val presenter = PickerPresenter(object : Observer<File> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(file: File) {
                dismiss()
                picker.finishSelectObserver?.onNext(file)
            }
            override fun onError(e: Throwable) { picker.finishSelectObserver?.onError(e) }
            override fun onComplete() {}
        })
        val pickerContext = object : IPickerContext {
            override val context = requireContext()
        }
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.minimumHeight = picker.startHeightPicker
        disposable = FileRepository.getFiles()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { files ->
                val allowed = files.filter {
                    it.type != TypeFileEntity.FILE || picker.allowFileTypes.isEmpty() ||
                        picker.allowFileTypes.contains(File(it.path).extension.lowercase())
                }
                list.adapter = FilesPickerRecyclerViewAdapter(pickerContext, allowed, presenter)
            }
        presenter.onStartGetFiles(Environment.getExternalStorageDirectory().path)
        return list
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "PickerBottomSheet"
    }
}
