/*
 * Turns incoming broadcasts into push notifications, or cancels a download. onReceive first stores
 * the message type, default bitmap, fallback title and channel strings in fields, then dispatches.
 * A push goes to one of three paths by content type. The item path fetches the item from the
 * network, picks a cover, loads it with Picasso, scales it and shows it. The category path fetches
 * the category and shows it with the default bitmap. The URL path shows its notification at once.
 * The two fetching paths hold the broadcast open through goAsync until their asynchronous work
 * ends. showNotification reads the fields set earlier, so onReceive must run before any other
 * method.
 */
package ru.talsalor.environment.receivers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import kotlin.random.Random

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.authorization.activity.AuthorizationActivity
import ru.talsalor.component.authorization.activity.AuthorizationActivityDefault
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoryByIdUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.extension.addTo
import ru.talsalor.other.drawing.ItemCoverUtils
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.DeviceParamsUtils

/**
 * Сюда приходят данные по пушам. Для создания нотификации нужны изображение и текст.
 */

class NotificationReceiver : BroadcastReceiver(), KoinComponent {

	/**
	 * Injected lazily through Koin, so each use case is resolved on first access rather than when
	 * the receiver is constructed.
	 */
	val getCategoriesUseCase: GetCategoryByIdUseCase by inject()
	val getItemsByIdsUseCase: GetItemsByIdsUseCase by inject()
    val downloadItemInteractor: DownloadItemInteractor by inject()

	/**
	 * Starts as DEFAULT_CHANNEL_ID but is always replaced from resources in onReceive before any
	 * notification is built.
	 */
	private var channelId: String = DEFAULT_CHANNEL_ID
	private var channelName: String = ""
	private var channelDescription: String = ""

	/**
	 * Set to the app name in onReceive and replaced by the push title only when the intent carries
	 * a non-empty one.
	 */
	private lateinit var notificationTitleText: String
	private var notificationContentText: String? = null
	/**
	 * Square image scaled to local_notification_big_height on each side, used as the large image
	 * for category and URL pushes.
	 */
	private lateinit var defaultBitmap: Bitmap

    /**
     * Copied into the activity intent and checked again in configureNotificationForItem, so it
     * must be set before the item path runs.
     */
    private var messageType = MESSAGE_TYPE_PUSH

	/**
	 * Collects the subscriptions of the item and category requests started by this receiver
	 * instance.
	 */
	private val disposableManager = DisposableManager()

	// Keeps the broadcast alive while a push loads its item or category; finished once the
	// notification is shown or dropped.
	private var pendingResult: PendingResult? = null

	/**
	 * Message types other than push and delete are read but produce no action.
	 */
	override fun onReceive(context: Context, intent: Intent) {
		messageType = intent.getIntExtra(PROPERTY_MESSAGE_TYPE, MESSAGE_TYPE_PUSH)
		defaultBitmap = initDefaultBitmap(context)
		notificationTitleText = context.getString(R.string.app_name)

		channelId = context.getString(R.string.push_notification_channel_id)
		channelName = context.getString(R.string.push_notification_channel_name)
		channelDescription = context.getString(R.string.push_notification_channel_description)

		when (messageType) {
			MESSAGE_TYPE_PUSH -> processPushNotification(intent, context)
            MESSAGE_TYPE_ACTION_DELETE -> processCancelDownload(intent)
		}
	}

    /**
     * When the intent has no item id, the value -1 is passed to cancelDownload unchanged.
     */
    private fun processCancelDownload(intent: Intent) {
        val itemId = intent.getIntExtra(PROPERTY_ITEM_ID, UNDEFINED_VALUE)
        downloadItemInteractor.cancelDownload(itemId)
    }

	/**
	 * Both sides are scaled to the same dimension, so a non-square resource is stretched to a
	 * square.
	 */
	private fun initDefaultBitmap(context: Context): Bitmap {
		var defaultBmp = BitmapFactory.decodeResource(context.resources, R.drawable.notification_big_default)
		val bigHeight = context.resources.getDimensionPixelSize(R.dimen.local_notification_big_height)
		defaultBmp = Bitmap.createScaledBitmap(defaultBmp, bigHeight, bigHeight, true)
		return defaultBmp
	}

	/**
	 * A missing content type reads as -1 and, like any unknown value, produces no notification.
	 */
	private fun processPushNotification(intent: Intent, context: Context) {
		val contentType = intent.getIntExtra(PROPERTY_CONTENT_TYPE, -1)
		// строим нотификацию в зависимости от типа контента
		when (contentType) {
			CONTENT_TYPE_ITEM -> processPushForItem(intent, context)
			CONTENT_TYPE_CATEGORY -> processPushForCategory(intent, context)
			CONTENT_TYPE_URL -> processPushForUrl(intent, context)
		}
	}

	/**
	 * Returns before goAsync when the item id is missing, so no pending result is opened for an
	 * invalid push.
	 */
	private fun processPushForItem(intent: Intent, context: Context) {
		val itemId = intent.getIntExtra(PROPERTY_ITEM_ID, UNDEFINED_VALUE)
		val itemType = intent.getStringExtra(PROPERTY_ITEM_TYPE)
		if (itemId == UNDEFINED_VALUE)
			return

		notificationContentText = intent.getStringExtra(PROPERTY_MESSAGE_TEXT)
		val title = intent.getStringExtra(PROPERTY_MESSAGE_TITLE)
		if (!title.isNullOrEmpty()) {
			notificationTitleText = title
		}

		// The broadcast stays alive after onReceive returns only because of this call. Every
		// branch below must therefore finish it: the empty list, the error and the image path.
		pendingResult = goAsync()
		// filter drops empty lists, and first(emptyList()) takes the first non-empty one. If the
		// source completes without one, it emits an empty list, which reaches the else branch and
		// finishes the result.
		getItemsByIdsUseCase.execute(listOf(itemId), SourceType.NET)
				.subscribeOn(Schedulers.io())
				.filter { it.isNotEmpty() }
				.first(emptyList())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ remoteItemList ->
					if (remoteItemList.isNotEmpty()) {
						// The cover width depends on device size. For example, a phone whose short
						// side is 720 px gets 252 px.
						val coverWidth = calculateCoverWidth(context)
						val imageModel = ItemCoverUtils.getOptimalCover(coverWidth, 0, remoteItemList.first().images)
						// An item without a usable image gives an empty URL, and
						// loadAppropriateImage then finishes the result without showing anything.
						val imageUrl = imageModel?.url ?: ""
						loadAppropriateImage(remoteItemList.first(), imageUrl, context)
					} else {
						pendingResult?.finish()
					}
				}, { throwable ->
					DebugUtil.printStackTrace(throwable)
					pendingResult?.finish()
				}).addTo(disposableManager)

	}

	/**
	 * Returns early without goAsync when no category id is present.
	 */
	private fun processPushForCategory(intent: Intent, context: Context) {
		val categoryId = intent.getIntExtra(PROPERTY_CATEGORY_ID, UNDEFINED_VALUE)
		if (categoryId == UNDEFINED_VALUE)
			return

		notificationContentText = intent.getStringExtra(PROPERTY_MESSAGE_TEXT)
		val title = intent.getStringExtra(PROPERTY_MESSAGE_TITLE)
		if (!title.isNullOrEmpty()) {
			notificationTitleText = title
		}

		// doFinally below finishes the pending result after success, error or disposal. Here
		// completion needs no image load, unlike the item path.
		pendingResult = goAsync()
		getCategoriesUseCase.execute(categoryId)
				.subscribeOn(Schedulers.io())
				.filter { it.isNotEmpty() }
				.first(emptyList())
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally { pendingResult?.finish() }
				.subscribe({ remoteCategoryList ->
					if (remoteCategoryList.isNotEmpty()) {
						// An empty result leaves the subscriber with nothing to do, and doFinally
						// still releases the broadcast.
						configureNotificationForCategory(remoteCategoryList.first(), context)
					}
				}, { throwable ->
					DebugUtil.printStackTrace(throwable)
				}).addTo(disposableManager)
	}

	/**
	 * Needs no data loading, so the notification is built synchronously and goAsync is never
	 * called.
	 */
	private fun processPushForUrl(intent: Intent, context: Context) {
		val contentUrl = intent.getStringExtra(PROPERTY_URL) ?: ""
		if (contentUrl.isEmpty())
			return

		notificationContentText = intent.getStringExtra(PROPERTY_MESSAGE_TEXT)
		val title = intent.getStringExtra(PROPERTY_MESSAGE_TITLE)
		if (!title.isNullOrEmpty()) {
			notificationTitleText = title
		}
		configureNotificationForUrl(contentUrl, context)
	}

	/**
	 * Shows the item notification only after Picasso delivers the cover, and finishes the pending
	 * result in every outcome.
	 */
	private fun loadAppropriateImage(item: ItemViewModel, imageUrl: String, context: Context) {
		if (imageUrl.isEmpty()) {
			pendingResult?.finish()
			return
		}
		// Picasso keeps only a weak reference to a Target, so this anonymous object is held in
		// pendingTargets until a callback fires.
		val target = object : Target {
			override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

			}

			// A failed load drops the notification entirely rather than falling back to the
			// default bitmap.
			override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
				pendingTargets.remove(this)
				pendingResult?.finish()
			}

			override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
				pendingTargets.remove(this)
				// объект скачанного изображения для аттачмента
				val bigHeight = context.resources?.getDimensionPixelSize(R.dimen.local_notification_big_height) ?: 0
				// Scales the downloaded cover to the big-content height before it is placed in the
				// RemoteViews.
				val bigBitmap = decodeSampledBitmapFromFile(bitmap, bigHeight)
				configureNotificationForItem(item, bigBitmap, context)
				// Finished only after notify, so the broadcast stays alive until the notification
				// has been posted.
				pendingResult?.finish()
			}
		}

		pendingTargets.add(target)
		Picasso.get()
				.load(imageUrl)
				.into(target)
	}

	/**
	 * Round-trips the bitmap through PNG bytes and uses the decoded copy's size to keep the aspect
	 * ratio. It then scales the original bitmap to height bigHeight. For example, 600x400 with
	 * bigHeight 128 gives 600*128/400 = 192 wide.
	 */
	internal fun decodeSampledBitmapFromFile(bitmap: Bitmap, bigHeight: Int): Bitmap {
		val baos = ByteArrayOutputStream()
		val sampleSize = calculateInSampleSize(bitmap, bigHeight)
		// sampleSize is passed in the quality position. PNG compression does not change pixel
		// dimensions, so the decoded size matches the input.
		bitmap.compress(Bitmap.CompressFormat.PNG, sampleSize, baos)
		val byteArray = baos.toByteArray()
		var decodedBitmap = BitmapFactory.decodeStream(ByteArrayInputStream(byteArray))
		decodedBitmap = Bitmap.createScaledBitmap(bitmap, decodedBitmap.width * bigHeight / decodedBitmap.height, bigHeight, true)
		return decodedBitmap
	}

	/**
	 * Doubles the factor while half the height divided by it still exceeds outHeight. For example,
	 * height 1000 and outHeight 128: 500 > 128 gives 2, 250 > 128 gives 4, and 125 stops,
	 * returning 4. Returns 1 when the bitmap is no taller than outHeight.
	 */
	private fun calculateInSampleSize(bitmap: Bitmap, outHeight: Int): Int {
		var inSampleSize = 1
		if (bitmap.height > outHeight) {
			val halfHeight = bitmap.height / 2
			while (halfHeight / inSampleSize > outHeight) {
				inSampleSize *= 2
			}
		}
		return inSampleSize
	}

	/**
	 * Tablets take the larger of the two orientation widths so one cover fits both. For example,
	 * 1200x1920 gives portrait 0.25*1200 = 300 and landscape 0.14*1920 = 268, returning 300.
	 */
	private fun calculateCoverWidth(mContext: Context): Int {
		return if (mContext.resources.getBoolean(R.bool.is_tablet)) {
			Math.max(calculateCoverWidthForScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mContext),
					calculateCoverWidthForScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mContext))
		} else {
			calculateCoverWidthForScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mContext)
		}
	}

	/**
	 * Portrait uses the short side, with fraction 0.35 up to 800 px and 0.25 above. Landscape uses
	 * the long side, with 0.2 up to 1366 px and 0.14 above. Any other orientation yields 0.
	 */
	private fun calculateCoverWidthForScreenOrientation(orientation: Int, mContext: Context): Int {
		val screenSide: Int
		val ranking: Int

		when (orientation) {
			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
				screenSide = DeviceParamsUtils.getDeviceLongSide(mContext)
				ranking = if (screenSide <= 1366) {
					4
				} else {
					5
				}
			}
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
				screenSide = DeviceParamsUtils.getDeviceShortSide(mContext)
				ranking = if (screenSide <= 800) {
					2
				} else {
					3
				}
			}
			else -> {
				screenSide = 0
				ranking = 0
			}
		}

		val coverWidth: Int

		when (ranking) {
			2 -> coverWidth = (0.35 * screenSide.toDouble()).toInt()
			3 -> coverWidth = (0.25 * screenSide.toDouble()).toInt()
			4 -> coverWidth = (0.2 * screenSide.toDouble()).toInt()
			5 -> coverWidth = (0.14 * screenSide.toDouble()).toInt()
			else -> return 0
		}

		return coverWidth
	}

	/**
	 * The target activity depends on the build type. The content type sent is value2, or value
	 * when value2 is empty.
	 */
	internal fun configureNotificationForItem(itemModel: ItemViewModel, bigBitmap: Bitmap, context: Context) {
		val intent = Intent(context, if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) AuthorizationActivityDefault::class.java else AuthorizationActivity::class.java)
		intent.putExtra(EXTRA_CONTENT_ID, itemModel.id.toString())
		intent.putExtra(EXTRA_CONTENT_TYPE, itemModel.type.value2.ifEmpty { itemModel.type.value })
        intent.putExtra(PROPERTY_MESSAGE_TYPE, messageType)

		// Every notification uses its own random request code, so FLAG_CANCEL_CURRENT leaves
		// the pending intents of earlier notifications built here untouched.
		val contentIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT)
		// The notification is issued only for push messages, even though the pending intent is
		// always built.
		if (messageType == MESSAGE_TYPE_PUSH) {
			showNotification(contentIntent, notificationTitleText, notificationContentText, bigBitmap, context)
		}
	}

	/**
	 * Sends the fixed content type "category" and always uses the default bitmap, since no image
	 * is loaded for categories.
	 */
	private fun configureNotificationForCategory(categoryModel: CategoryModel, context: Context) {
		val intent = Intent(context, if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) AuthorizationActivityDefault::class.java else AuthorizationActivity::class.java)
		intent.putExtra(EXTRA_CONTENT_ID, categoryModel.id.toString())
		intent.putExtra(EXTRA_CONTENT_TYPE, "category")
        intent.putExtra(PROPERTY_MESSAGE_TYPE, MESSAGE_TYPE_PUSH)

		val contentIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT)
		showNotification(contentIntent, notificationTitleText, notificationContentText, defaultBitmap, context)
	}

	/**
	 * Passes the URL as the only content extra, with no content id or type.
	 */
	private fun configureNotificationForUrl(contentUrl: String, context: Context) {
		val intent = Intent(context, if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) AuthorizationActivityDefault::class.java else AuthorizationActivity::class.java)
		intent.putExtra(EXTRA_CONTENT_URL, contentUrl)
        intent.putExtra(PROPERTY_MESSAGE_TYPE, MESSAGE_TYPE_PUSH)

		val contentIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT)
		showNotification(contentIntent, notificationTitleText, notificationContentText, defaultBitmap, context)
	}

	/**
	 * Expanded view with image, title and description. Null texts are handed to the views as they
	 * are.
	 */
	private fun prepareBigContent(title: String?, description: String?, bitmap: Bitmap, context: Context): RemoteViews {
		val layout = RemoteViews(context.packageName, R.layout.notification_layout)
		layout.setImageViewBitmap(R.id.local_notification_image, bitmap)
		layout.setTextViewText(R.id.local_notification_text1, title)
		layout.setTextViewText(R.id.local_notification_text2, description)
		return layout
	}

	/**
	 * Collapsed view with the same two text slots but no image.
	 */
	private fun prepareSmallContent(title: String?, description: String?, context: Context): RemoteViews {
		val layout = RemoteViews(context.packageName, R.layout.notification_small_layout)
		layout.setTextViewText(R.id.local_notification_text1, title)
		layout.setTextViewText(R.id.local_notification_text2, description)
		return layout
	}

	/**
	 * A fresh random id makes each push appear as its own notification instead of replacing the
	 * previous one.
	 */
	private fun showNotification(resultIntent: PendingIntent, bigContentTitle: String?, bigContentDescription: String?, bmp: Bitmap, context: Context) {
		val mNotifyBuilder: NotificationCompat.Builder
		val notifyId = Random.nextInt()
		val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		// Channels exist only from Android O. Creating one that already exists updates its name
		// and description but keeps the user's importance setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val notifyChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
			notifyChannel.description = channelDescription
			notificationManager.createNotificationChannel(notifyChannel)
		}
		val largeVew = prepareBigContent(bigContentTitle, bigContentDescription, bmp, context)
		// The small view reads the fields directly rather than the parameters. At every call site
		// here they hold the same values.
		val smallView = prepareSmallContent(notificationTitleText, notificationContentText, context)

		mNotifyBuilder = NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.ic_stat_talsalor_action_bar_source)
				.setCustomBigContentView(largeVew)
				.setAutoCancel(true)
				.setContentIntent(resultIntent)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setOngoing(false)
				.setContent(smallView)
				.setPriority(NotificationCompat.PRIORITY_MAX)
		val notification = mNotifyBuilder.build()
		// Issue the notification.
		notificationManager.notify(notifyId, notification)
	}

	/**
	 * The PROPERTY_ keys are the extras this receiver reads from its intent. The EXTRA_CONTENT_
	 * keys are what it writes into the activity intent.
	 */
	companion object {

		const val MESSAGE_TYPE_PUSH = 2
        const val MESSAGE_TYPE_ACTION_DELETE = 3
		const val TAG_LOCAL = "local_talsalor"
		const val MESSAGE_CODE = 100500
		const val CONTENT_TYPE_ITEM = 101
		const val CONTENT_TYPE_CATEGORY = 102
		const val CONTENT_TYPE_URL = 103
		const val DEFAULT_FIREBASE_PUSH_NOTIFICATION_CHANNEL_ID = "ru.talsalor.environment.receivers.NotificationReceiver.DEFAULT_FIREBASE_PUSH_NOTIFICATION_CHANNEL_ID"
		const val DEFAULT_INSTABUG_PUSH_NOTIFICATION_CHANNEL_ID = "ru.talsalor.environment.receivers.NotificationReceiver.DEFAULT_INSTABUG_PUSH_NOTIFICATION_CHANNEL_ID"

		const val DEFAULT_CHANNEL_ID = "default"
		const val DEFAULT_PUSH_CHANNEL_ID = "ru.talsalor.environment.receivers.NotificationReceiver.push_channel"
		const val EXTRA_CONTENT_ID = "content_id"
		const val EXTRA_CONTENT_TYPE = "content_type"
		const val EXTRA_CONTENT_URL = "content_url"
		const val EXTRA_PUSH_TYPE = "push_type"
		const val EXTRA_PUSH_ACME = "acme"
		const val LOCAL_MESSAGE_NOTIFICATION_ID = 1010

		const val PROPERTY_DEFAULT_NOTIFICATION_GROUP = "ru.talsalor.environment.receivers.NotificationReceiver.property_default_notification_group"
		const val PROPERTY_MESSAGE_TITLE = "ru.talsalor.environment.receivers.NotificationReceiver.property_message_title"
		const val PROPERTY_MESSAGE_TEXT = "ru.talsalor.environment.receivers.NotificationReceiver.property_message_text"
		const val PROPERTY_ITEM_ID = "ru.talsalor.environment.receivers.NotificationReceiver.property_item_id"
		const val PROPERTY_ITEM_TYPE = "ru.talsalor.environment.receivers.NotificationReceiver.property_item_type"
		const val PROPERTY_URL = "ru.talsalor.environment.receivers.NotificationReceiver.property_url"
		const val PROPERTY_CATEGORY_ID = "ru.talsalor.environment.receivers.NotificationReceiver.property_category_id"
		const val PROPERTY_CONTENT_TYPE = "ru.talsalor.environment.receivers.NotificationReceiver.property_content_type"
		const val PROPERTY_MESSAGE_TYPE = "ru.talsalor.environment.receivers.NotificationReceiver.property_message_type"
		const val PROPERTY_PUSH_AS_TEXT = "ru.talsalor.environment.receivers.NotificationReceiver.property_push_as_text"
		const val EXTRA_PUSH_CATEGORY_ID = "EXTRA_PUSH_CATEGORY_ID"
		const val EXTRA_PUSH_ITEM_ID = "EXTRA_PUSH_ITEM_ID"
		const val EXTRA_PUSH_ITEM_TYPE = "EXTRA_PUSH_ITEM_TYPE"

        /**
         * Marker for an item or category id that is absent from the intent.
         */
        private const val UNDEFINED_VALUE = -1

		/**
		 * Shared across receiver instances so Picasso targets survive after the receiver that
		 * started the load is gone. Entries are removed in both Target callbacks.
		 */
		private val pendingTargets = mutableSetOf<Target>()

		/**
		 * From Android O, a null or empty channel id returns false. A created channel counts as
		 * enabled unless its importance is IMPORTANCE_NONE. A channel not yet created falls back
		 * to the app-wide notification setting. Before O, only the app-wide setting is checked.
		 */
		fun isNotificationChannelEnabled(context: Context, channelId: String?): Boolean {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (!channelId.isNullOrEmpty()) {
					val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
					val channel = manager.getNotificationChannel(channelId)
					return channel?.let { it.importance != NotificationManager.IMPORTANCE_NONE }
							?: NotificationManagerCompat.from(context).areNotificationsEnabled()
				}
				return false
			} else {
				return NotificationManagerCompat.from(context).areNotificationsEnabled()
			}
		}
	}
}
