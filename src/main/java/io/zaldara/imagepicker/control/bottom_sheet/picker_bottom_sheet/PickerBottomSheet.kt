/*
 * Builds the picker sheet each time its view is created: a horizontal list with the camera and
 * device images, a send button showing how many images are picked, and a vertical list of file
 * entries. Images come from ImagesRepository, loaded on an io thread, and entries from
 * FileRepository; each emission becomes a fresh adapter on the main thread. A PickerPresenter
 * handles taps, and each file it emits closes the sheet and goes to Picker's finishSelectObserver.
 * All subscriptions sit in one CompositeDisposable that is cleared when the view is destroyed.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.botalov.imagepicker.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.Completable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.zaldara.imagepicker.Picker
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_images.ImagesPickerRecyclerViewAdapter
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.FilesPickerRecyclerViewAdapter
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.FileRepository
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.ImagesRepository
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model.TypeFileEntity
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.presenter.PickerPresenter
import java.io.File

/**
 * The picker as a bottom sheet: the camera and the device's images, newest first, over the
 * device's files of the types the Picker allows. A chosen file, or the images picked, go to the
 * Picker's finishSelectObserver and close the sheet.
 */
class PickerBottomSheet : BottomSheetDialogFragment() {
    /**
     * Cleared, not disposed, in onDestroyView, so it stays usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val picker = Picker.getInstance()
        // onFinishSelectImages emits each picked image in turn, so dismiss() runs once per image
        // before that image is forwarded.
        val presenter = PickerPresenter(object : Observer<File> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(file: File) {
                dismiss()
                // A null finishSelectObserver on Picker drops the file without any error.
                picker.finishSelectObserver?.onNext(file)
            }
            override fun onError(e: Throwable) { picker.finishSelectObserver?.onError(e) }
            override fun onComplete() {}
        }, picker.imageMaxSize)
        // Wraps this fragment's context for adapters and rows; requireContext() runs once, when
        // the object is built during onCreateView.
        val pickerContext = object : IPickerContext {
            override val context = requireContext()
        }
        val root = inflater.inflate(R.layout.picker_bottom_sheet, container, false)
        // A startHeightPicker of 0, the default, sets no minimum height.
        root.minimumHeight = picker.startHeightPicker
        val images = root.findViewById<RecyclerView>(R.id.images_recycler_view)
        images.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val imagesRepository = ImagesRepository()
        // Starts with an empty list, so only the camera cell shows until images arrive.
        images.adapter = ImagesPickerRecyclerViewAdapter(pickerContext, emptyList(), presenter)
        // Each emission replaces the whole adapter with a copy of the list. The result is moved to
        // the main thread because the images are loaded on an io thread below.
        disposables.add(imagesRepository.getAddImagesObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { images.adapter = ImagesPickerRecyclerViewAdapter(pickerContext, ArrayList(it), presenter) })
        // Loads images off the main thread. A failure is passed to finishSelectObserver's onError,
        // and success needs no action here because results arrive through the observable above.
        disposables.add(Completable.fromAction { imagesRepository.loadImages(requireContext().applicationContext) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { picker.finishSelectObserver?.onError(it) }))
        val send = root.findViewById<Button>(R.id.send_images_button)
        send.setTextColor(picker.accentColor)
        send.setOnClickListener { presenter.onFinishSelectImages() }
        // The presenter's BehaviorSubject starts with an empty list, so the button is disabled
        // right away. When, for example, 3 images are picked, the text is formatted from
        // picker_send_images with 3 and the button is enabled.
        disposables.add(presenter.getSelectedImages().subscribe {
            send.text = getString(R.string.picker_send_images, it.size)
            send.isEnabled = it.isNotEmpty()
        })
        val list = root.findViewById<RecyclerView>(R.id.files_recycler_view)
        list.layoutManager = LinearLayoutManager(requireContext())
        // FileRepository is a shared object, and the presenter publishes into it with setFiles, so
        // this list follows whatever directory was listed last.
        disposables.add(FileRepository.getFiles()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { files ->
                val allowed = files.filter {
                    // Directory and back entries always pass. A file passes when no types are set
                    // or its lowercased extension is listed: with allowFileTypes [pdf], report.PDF
                    // passes and report.doc does not. The entries of allowFileTypes are not
                    // lowercased, so an entry PDF matches nothing.
                    it.type != TypeFileEntity.FILE || picker.allowFileTypes.isEmpty() ||
                        picker.allowFileTypes.contains(File(it.path).extension.lowercase())
                }
                list.adapter = FilesPickerRecyclerViewAdapter(pickerContext, allowed, presenter)
            })
        // Publishes the entries of the external storage root through FileRepository, and the files
        // subscription above turns them into the list.
        presenter.onStartGetFiles(Environment.getExternalStorageDirectory().path)
        return root
    }

    override fun onDestroyView() {
        // Clears the subscriptions before the view goes away, so no callback touches views that
        // are no longer shown.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "PickerBottomSheet"
    }
}
