/*
 * ItemViewModel carries one catalogue item for display: fixed descriptive data in read-only
 * fields, plus user and download state in mutable fields. It flattens itself into an Android
 * Parcel by hand. writeToParcel writes every field in one fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. Each nullable nested model is
 * preceded by a 1/0 presence flag, and each list is preceded by its element count. updateFrom
 * copies the mutable state from another instance onto this one, and getFullItemSize adds up the
 * sizes of the item's files.
 */
package ru.talsalor.data.model.presentation

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.data.model.db.CreatorDbModel
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.domain.RelatedItemModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType

/**
 * The var fields take part in the data class's generated equals and hashCode just as the vals do.
 * Changing any of them, directly or through updateFrom, therefore changes how the instance
 * compares and hashes.
 */
data class ItemViewModel(
    val id: Int = 0,
    val type: ItemType = ItemType.UNKNOWN,
    val subType: ItemSubType = ItemSubType.UNKNOWN,
    val name: String = "",
    val description: String = "",
    val book: ItemModel.Book? = null,
    val hybrid: ItemModel.Hybrid? = null,
    val document: ItemModel.Document? = null,
    val video: ItemModel.Video? = null,
    val audio: ItemModel.Audio? = null,
    val course: ItemModel.Course? = null,
    val game: ItemModel.Game? = null,
    val test: ItemModel.Test? = null,
    val inAppId: String = "",
    val price: Int = 0,
    val currency: String = "",
    val images: List<ImageModel> = emptyList(),
    val creators: List<CreatorDbModel> = emptyList(),
    val badges: List<BadgeDbModel> = emptyList(),
    val files: List<FileDbModel> = emptyList(),
    val categoryIds: List<Int> = emptyList(),
    val relatedItems: List<RelatedItemModel> = emptyList(),
    val creatorsString: String = "",
    val publisher: String = "",
    var tags: List<String> = emptyList(),
    var inWishlist: Boolean = false,
    var purchased: Boolean = false,
    var pending: Boolean = false,
    var archived: Boolean = false,
    var totalFilesDuration: Double = 0.0,
    var currentTotalPosition: Double = 0.0,
    var downloaded: Boolean = false,
    var downloading: Boolean = false,
    var downloadOrUnzipProgress: Float = 0f,
    var downloadOrUnzipProgressType: String = "-1",
    var readProgress: List<ItemProgressModel> = emptyList(),
    var isActive: Boolean = true,
) : Parcelable {

    /** Size in bytes of all the item's files together. */
    val fullItemSize: Long @JvmName("fullItemSizeProperty") get() = getFullItemSize()

    companion object {
        // @JvmField exposes CREATOR as a plain static field, which is where the Parcelable
        // machinery expects to find it.
        @JvmField
        val CREATOR: Parcelable.Creator<ItemViewModel> = object : Parcelable.Creator<ItemViewModel> {
            // Kotlin evaluates constructor arguments left to right, so the reads below happen in
            // parameter order. That order must match writeToParcel step for step, or every later
            // value is read from the wrong offset. An unknown enum name makes valueOf throw, and a
            // null string makes the !! checks throw.
            override fun createFromParcel(source: Parcel): ItemViewModel {
                // Arguments are positional, so reordering the constructor parameters also changes
                // the read order.
                return ItemViewModel(
                    source.readInt(),
                    source.readString().let { ItemType.valueOf(it!!) },
                    source.readString().let { ItemSubType.valueOf(it!!) },
                    source.readString()!!,
                    source.readString()!!,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Book>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Hybrid>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Document>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Video>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Audio>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Course>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Game>().createFromParcel(source) else null,
                    if (source.readInt() != 0) parcelableCreator<ItemModel.Test>().createFromParcel(source) else null,
                    source.readString()!!,
                    source.readInt(),
                    source.readString()!!,
                    ArrayList<ImageModel>().apply {
                        // The list's count is read first and then that many elements follow; a
                        // count of 0 yields an empty list.
                        repeat(source.readInt()) {
                            add(ImageModel.CREATOR.createFromParcel(source))
                        }
                    },
                    ArrayList<CreatorDbModel>().apply {
                        repeat(source.readInt()) {
                            add(CreatorDbModel.CREATOR.createFromParcel(source))
                        }
                    },
                    ArrayList<BadgeDbModel>().apply {
                        repeat(source.readInt()) {
                            add(BadgeDbModel.CREATOR.createFromParcel(source))
                        }
                    },
                    ArrayList<FileDbModel>().apply {
                        repeat(source.readInt()) {
                            add(FileDbModel.CREATOR.createFromParcel(source))
                        }
                    },
                    ArrayList<Int>().apply {
                        // Category ids are stored as raw ints, with no nested creator, matching
                        // the plain writeInt loop in writeToParcel.
                        repeat(source.readInt()) {
                            add(source.readInt())
                        }
                    },
                    ArrayList<RelatedItemModel>().apply {
                        repeat(source.readInt()) {
                            add(RelatedItemModel.CREATOR.createFromParcel(source))
                        }
                    },
                    source.readString()!!,
                    source.readString()!!,
                    source.createStringArrayList()!!,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readDouble(),
                    source.readDouble(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readFloat(),
                    source.readString()!!,
                    ArrayList<ItemProgressModel>().apply {
                        repeat(source.readInt()) {
                            // The ItemProgressModel creator is looked up through
                            // parcelableCreator, unlike the other lists, which call a CREATOR
                            // field directly.
                            add(parcelableCreator<ItemProgressModel>().createFromParcel(source))
                        }
                    },
                    source.readInt() != 0,
                )
            }

            // The framework fills the returned array, so each slot starts as null.
            override fun newArray(size: Int): Array<ItemViewModel?> {
                return arrayOfNulls(size)
            }
        }

        // These codes are the values meant for downloadOrUnzipProgressType. Its default of "-1"
        // matches none of them.
        const val PROGRESS_DOWNLOAD_TYPE = "0"
        const val PROGRESS_UNZIP_TYPE = "1"
        const val PROGRESS_COMPLETE = "2"
        const val PROGRESS_DOWNLOAD_ERROR = "3"
        const val PROGRESS_DOWNLOAD_ERROR_NO_INTERNET = "4"
        const val PROGRESS_UNZIP_ERROR = "5"

        enum class ResultType {
            SUCCESS, ERROR, UNDEFINED
        }

        enum class ProgressType {
            DOWNLOAD, UNZIP, UNDEFINED
        }
    }

    // Returning 0 declares that the flattened form holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Every value written here is consumed, in the same sequence, by createFromParcel. When adding
    // a field, insert it at the matching position in both places.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(type.name)
        out.writeString(subType.name)
        out.writeString(name)
        out.writeString(description)
        // For each nullable part, a 1 is written and then the part's own fields, or just a 0. The
        // reader tests readInt() != 0 before calling the part's creator. Example: with only book
        // set, the stream holds 1, the book's data, and then seven 0s.
        if (book != null) {
            out.writeInt(1)
            book.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        if (hybrid != null) {
            out.writeInt(1)
            hybrid.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        if (document != null) {
            out.writeInt(1)
            document.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        if (video != null) {
            out.writeInt(1)
            video.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        if (audio != null) {
            out.writeInt(1)
            audio.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        if (course != null) {
            out.writeInt(1)
            course.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        if (game != null) {
            out.writeInt(1)
            game.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        if (test != null) {
            out.writeInt(1)
            test.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }

        out.writeString(inAppId)
        out.writeInt(price)
        out.writeString(currency)

        // Each list is written as its size followed by each element in turn, so the reader knows
        // how many elements to take.
        out.writeInt(images.size)
        images.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeInt(creators.size)
        creators.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeInt(badges.size)
        badges.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeInt(files.size)
        files.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeInt(categoryIds.size)
        categoryIds.forEach {
            out.writeInt(it)
        }

        out.writeInt(relatedItems.size)
        relatedItems.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeString(creatorsString)
        out.writeString(publisher)
        // writeStringList writes the list's length and then its strings; createStringArrayList
        // reads them back in that form.
        out.writeStringList(tags)
        // Booleans go out as 1 or 0, and the reader maps any non-zero value to true.
        out.writeInt(if (inWishlist) 1 else 0)
        out.writeInt(if (purchased) 1 else 0)
        out.writeInt(if (pending) 1 else 0)
        out.writeInt(if (archived) 1 else 0)
        out.writeDouble(totalFilesDuration)
        out.writeDouble(currentTotalPosition)
        out.writeInt(if (downloaded) 1 else 0)
        out.writeInt(if (downloading) 1 else 0)
        // The progress value is a Float and the two positions above are Doubles. The reader must
        // use readFloat and readDouble at the same spots, since their widths differ.
        out.writeFloat(downloadOrUnzipProgress)
        out.writeString(downloadOrUnzipProgressType)

        // readProgress is written as a count followed by each entry, the same scheme used for the
        // other lists.
        out.writeInt(readProgress.size)
        readProgress.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeInt(if (isActive) 1 else 0)
    }

    // Copies the mutable user and download state from another model
    fun updateFrom(itemViewModel: ItemViewModel) {
        // Only the var fields are assigned; id, name, prices, files and the other vals keep this
        // instance's values. The lists tags and readProgress are assigned by reference, so
        // afterwards both instances point to the same list objects.
        tags = itemViewModel.tags
        inWishlist = itemViewModel.inWishlist
        purchased = itemViewModel.purchased
        pending = itemViewModel.pending
        archived = itemViewModel.archived
        totalFilesDuration = itemViewModel.totalFilesDuration
        currentTotalPosition = itemViewModel.currentTotalPosition
        downloaded = itemViewModel.downloaded
        downloading = itemViewModel.downloading
        downloadOrUnzipProgress = itemViewModel.downloadOrUnzipProgress
        downloadOrUnzipProgressType = itemViewModel.downloadOrUnzipProgressType
        readProgress = itemViewModel.readProgress
        isActive = itemViewModel.isActive
    }

    // The total is accumulated in a Long, starting from 0, so an item with no files reports 0.
    // Example: two files of 1000 and 2500 bytes give 3500.
    fun getFullItemSize(): Long {
        var fullSize = 0L
        files.forEach { fullSize += it.size }
        return fullSize
    }
}
