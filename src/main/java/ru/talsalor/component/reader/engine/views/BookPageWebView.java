/*
 * Renders one book chapter in a WebView and connects its page script to the reader in both
 * directions. initSetUp enables JavaScript and installs the chrome and web clients. It also
 * registers a WebAppInterface bridge object and a swipe-detecting touch listener. Page script
 * calls the bridge on the WebView's bridge thread: void callbacks post to the UI thread before
 * notifying the BookWebViewlistener, while value-returning ones answer synchronously from the
 * ReaderEngine. Native code talks back by loading "javascript:" URLs for swipes and highlights.
 * The ready flag, viewport size, top element XPath and last selection range are the state both
 * sides update.
 */
package ru.talsalor.component.reader.engine.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.HashMap;

import ru.talsalor.R;
import ru.talsalor.component.reader.engine.engine_data.ReaderEngine;
import ru.talsalor.data.model.domain.NoteModel;
import ru.talsalor.other.util.ColorUtil;
import ru.talsalor.other.util.DebugUtil;
import ru.talsalor.component.reader.engine.other.ConstsUtil;

public class BookPageWebView extends WebView {
    /**
     * Receives page events; most bridge callbacks return silently while it is null, but
     * onTextSelected calls it without a check, so it must be set before any selection arrives.
     */
    BookWebViewlistener     bookWebViewlistener;
    /**
     * Notified on vertical swipes; while null, a vertical swipe only ends the gesture.
     */
    BookmarkListener        bookmarkListener;
    private Context         mContext;
    private ActionMode.Callback     mActionModeCallback;
    private ActionMode.Callback     mSelectActionModeCallback;
    private GestureDetector mDetector;
    private int             currentTop;
    private final String    TAG = getClass().getSimpleName();
    /**
     * Viewport size in pixels as reported by page script; stays 0 until onContentIsRendered
     * arrives.
     */
    private int             viewportWidth = 0;
    private int             viewportHeight = 0;
    private PopupWindow     mPopupWindow;
    /**
     * Index of the displayed chapter; -1 until setChapterIndex is called.
     */
    private int             chapterIndex = -1;
    private ReaderEngine    engine;
    private boolean         isCurrent;
    /**
     * Starts as an empty range, so hasSelection is false until a non-empty selection is stored.
     */
    private SelectionRange  lastSelectionRange = new SelectionRange();
    /**
     * XPath of the element at the top of the visible page; null until saveTopElementXPath or the
     * setter stores one.
     */
    private String          topElementXPath;
    /**
     * Turned true by onReadyToUse (on the UI thread) or setReady.
     */
    private boolean         ready;
    private OnContextMenuClickListenerInterface onContextMenuClickListener;
    private int             selectionColor;

    public BookPageWebView(Context context) {
        super(context);
        mContext = context;
        initSetUp();
    }

    public BookPageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSetUp();
    }

    public BookPageWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initSetUp();
    }

    public BookPageWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initSetUp();
    }

    /**
     * Shared by all four constructors, so every instance gets the same settings, clients and
     * bridge before any content is loaded.
     */
    private void initSetUp() {
        isCurrent = false;
        selectionColor = ContextCompat.getColor(getContext(), R.color.highlight_red);
        // JavaScript must be on because swipes, highlights and every bridge callback go through
        // page script.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setLoadsImagesAutomatically(true);
        this.getSettings().setMixedContentMode(0);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setAllowContentAccess(true);
        // Local files may be loaded, but scripts in file URLs may not read other files or
        // cross-origin content.
        this.getSettings().setAllowFileAccessFromFileURLs(false);
        this.getSettings().setAllowUniversalAccessFromFileURLs(false);

        this.setWebChromeClient(new BookWebChromeClient());

        addWebViewTouchListener();

        ready = false;
        topElementXPath = null;
        // Page script reaches the bridge under the name in ConstsUtil.JS_INTERFACE_NAME; without
        // this registration no ready, paging or selection events reach native code.
        this.addJavascriptInterface(new WebAppInterface(), ConstsUtil.JS_INTERFACE_NAME);
        this.setWebViewClient(new BookWebViewClient());
        setEngine(engine);
    }

    /**
     * Arms a gesture only when it starts in a central zone and fires at most one swipe per
     * gesture. When no swipe fires it returns false, so the WebView still handles taps, scrolling
     * and text selection itself.
     */
    private void addWebViewTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            float mDownX;
            float mDownY;
            // -1 means the system touch slop has not been read yet; it is fetched on the first
            // event and cached.
            int mSwipeSlop = -1;
            private boolean touchInProgress = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                if (mSwipeSlop < 0) {
                    mSwipeSlop = ViewConfiguration.get(BookPageWebView.this.getContext()).getScaledTouchSlop();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();
                        // Only touches well inside the page arm a swipe. With a width of 1000 and
                        // a height of 2000, x must lie strictly between 150 and 850 and y above
                        // 400, so side margins and the top fifth are ignored.
                        if (mDownX > BookPageWebView.this.getWidth() * 0.15 && mDownX < BookPageWebView.this.getWidth() * 0.85 && mDownY > BookPageWebView.this.getHeight() * 0.2) {
                            touchInProgress = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchInProgress = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchInProgress = false;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float deltaX = x - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        float deltaY = y - mDownY;
                        float deltaYAbs = Math.abs(deltaY);

                        // Horizontal swipe means x moved past the slop while y stayed within it.
                        // With a slop of 24, dx -30 and dy 10 count as a leftward swipe. A
                        // diagonal move past the slop on both axes matches neither branch and is
                        // left to the WebView.
                        if ((deltaXAbs > mSwipeSlop) && (deltaYAbs < mSwipeSlop) && touchInProgress) {
                            processHorisontalSwipe(deltaX);
                            return true;
                        }

                        if ((deltaXAbs < mSwipeSlop) && (deltaYAbs > mSwipeSlop) && touchInProgress) {
                            processVerticalSwipe(deltaY);
                            return true;
                        }
                        break;
                    }
                }

                return false;
            }

            private void processHorisontalSwipe(float deltaX) {
                if (BookPageWebView.this.hasSelection()) {
                    BookPageWebView.this.dismissActionMode();
                }

                // A finger moving left (negative dx) calls clickRightSide in the page, and moving
                // right calls clickLeftSide. Clearing touchInProgress stops later MOVE events in
                // the same gesture from firing again.
                String js = (deltaX < 0) ? "javascript: clickRightSide();" : "javascript: clickLeftSide();";
                BookPageWebView.this.loadUrl(js);
                touchInProgress = false;
            }

            private void processVerticalSwipe(float deltaY) {
                touchInProgress = false;

                if (BookPageWebView.this.bookmarkListener == null) {
                    return;
                }

                // A downward swipe (positive dy) passes true and an upward swipe passes false.
                BookPageWebView.this.bookmarkListener.setBookmarked(deltaY > 0, BookPageWebView.this);
            }
        });

    }

    public void setExtendedWebViewlistener(BookWebViewlistener extendedWebViewlistener) {
        bookWebViewlistener = extendedWebViewlistener;
    }

    /**
     * Runs on the caller's thread, which is the bridge thread when page script reports a
     * selection. It pushes the new range to the listener synchronously. Null or empty text returns
     * early and leaves the previous range in place.
     */
    public void onTextSelected(String selectedText, String startContainerXPath, int startPosition, String endContainerXPath, int endPosition) {
        if (TextUtils.isEmpty(selectedText)) {
            return;
        }

        lastSelectionRange = new SelectionRange();
        lastSelectionRange.startContainerXPath = startContainerXPath;
        lastSelectionRange.startOffset = startPosition;
        lastSelectionRange.endContainerXPath = endContainerXPath;
        lastSelectionRange.endOffset = endPosition;
        lastSelectionRange.selectedText = selectedText;
        bookWebViewlistener.setSelectionRange(lastSelectionRange);
    }

    public void setBookmarkListener(BookmarkListener bookmarkListener) {
        this.bookmarkListener = bookmarkListener;
    }

    /**
     * lastSelectionRange is only replaced by non-empty selections, so once one has been stored
     * this stays true.
     */
    public boolean hasSelection() {
        return (lastSelectionRange != null && !TextUtils.isEmpty(lastSelectionRange.selectedText));
    }

    public void setOnContextMenuClickListener(OnContextMenuClickListenerInterface onContextMenuClickListener) {
        this.onContextMenuClickListener = onContextMenuClickListener;
    }

    public void dismissActionMode() {
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public void setEngine(ReaderEngine engine) {
        this.engine = engine;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getTopElementXPath() {
        return topElementXPath;
    }

    public void setTopElementXPath(String topElementXPath) {
        this.topElementXPath = topElementXPath;
    }

    public void setHighlightColor(int selectionColor) {
        this.selectionColor = selectionColor;
    }

    /**
     * Builds a call to the page's highlightText, with the XPaths and hex color in double quotes
     * and the offsets and id as integers. A range /p[1] 3 to /p[1] 10 with id 7 yields
     * highlightText("/p[1]", 3, "/p[1]", 10, "<hex>", 7).
     */
    public void highlightText(SelectionRange range, int color, int highlightId) {
        String colorString = ColorUtil.INSTANCE.intToHex(color);

        this.loadUrl(String.format(
                "javascript:highlightText(\"%1$s\", %2$d, \"%3$s\", %4$d, \"%5$s\", %6$d);",
                range.startContainerXPath,
                range.startOffset,
                range.endContainerXPath,
                range.endOffset,
                colorString,
                highlightId
        ));
    }

    /**
     * Same page call built from a stored note, using the note's own color and its id as the
     * highlight id.
     */
    public void highlightText(NoteModel noteModel) {
        String colorString = ColorUtil.INSTANCE.intToHex(noteModel.getHighlightColor());

        this.loadUrl(String.format(
                "javascript:highlightText(\"%1$s\", %2$d, \"%3$s\", %4$d, \"%5$s\", %6$d);",
                noteModel.getStartContainerXPath(),
                noteModel.getStartOffset(),
                noteModel.getEndContainerXPath(),
                noteModel.getEndOffset(),
                colorString,
                noteModel.getId()
        ));
    }

    /**
     * Keeps the latest vertical scroll offset before the default handling runs.
     */
    @Override
    protected void onScrollChanged(int l, int currentTop, int oldl, int oldt) {
        this.currentTop = currentTop;
        super.onScrollChanged(l, currentTop, oldl, oldt);
    }

    public interface OnContextMenuClickListenerInterface {
        void onShowColorPickerClick(SelectionRange selectedRange);
        void onContextMenuShown();
        void onShareEvernoteClick(SelectionRange selectedRange);
    }

    /**
     * Its methods are invoked by page script on the WebView's bridge thread, not the UI thread.
     * That is why void callbacks post before touching views or the listener, while getters return
     * directly to the waiting script.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void onReadyToUse() {
            // Both the flag and the notification run inside the post, so ready becomes true on the
            // UI thread even when no listener is set.
            BookPageWebView.this.post(() -> {
                BookPageWebView.this.setReady(true);

                if (bookWebViewlistener == null) {
                    return;
                }
                bookWebViewlistener.onWebViewIsReadyToUse(BookPageWebView.this);
            });
        }

        @JavascriptInterface
        public void onContentIsRendered(int viewportWidth, int viewportHeight) {
            // Written directly on the bridge thread before the post, so UI-thread readers may see
            // the new size slightly before the render callback.
            BookPageWebView.this.viewportWidth = viewportWidth;
            BookPageWebView.this.viewportHeight = viewportHeight;

            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onWebViewContentIsRendered(BookPageWebView.this);
            });
        }

        @JavascriptInterface
        public void onImageClick(String url) {
            if (bookWebViewlistener == null) {
                return;
            }

            // A null or empty url is dropped without notifying the listener.
            if (url != null && !url.isEmpty()) {
                BookPageWebView.this.post(() -> {
                    bookWebViewlistener.onNeedToOpenImage(url);
                });
            }
        }

        @JavascriptInterface
        public void onDocumentClick(long pageX, long pageY) {
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onDocumentClick(BookPageWebView.this, pageX, pageY);
            });
        }

        @JavascriptInterface
        public void goToNextChapter() {
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.goToNextChapter();
            });
        }

        @JavascriptInterface
        public void goToPreviousChapter() {
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.goToPreviousChapter();
            });
        }

        @JavascriptInterface
        public void onPageChanged(int currentPageNumber, float currentPercentage, int totalPageCount, boolean isHorisontalPage, String topElementXPath) {
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onPageChangedInWebView(BookPageWebView.this, currentPageNumber, currentPercentage, totalPageCount, isHorisontalPage, topElementXPath);
            });
        }

        @JavascriptInterface
        public void playAudio(int index, long pageX, long pageY) {
            if (bookWebViewlistener == null) {
                return;
            }

            // The position update runs immediately on the bridge thread; only the play request is
            // posted to the UI thread.
            bookWebViewlistener.setLastSelectedPositionInChapter(index);
            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onNeedToPlayAudioView(BookPageWebView.this, index, pageX, pageY);
            });
        }

        @JavascriptInterface
        public void playAudio(int index) {
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onNeedToPlayAudioView(index);
            });
        }

        /**
         * These getters answer the page synchronously on the bridge thread, so setEngine must be
         * called with a non-null engine before the page asks.
         */
        @JavascriptInterface
        public boolean isFirstChapter() {
            return engine.isFirstChapter();
        }

        @JavascriptInterface
        public boolean isLastChapter() {
            return engine.isLastChapter();
        }

        @JavascriptInterface
        public int getColorTheme() {
            return engine.getColorTheme();
        }

        @JavascriptInterface
        public int getColumnGapWidth() {
            // Half the column_gap dimension, with a floor of 30 px: 40 px gives 20 and so returns
            // 30, while 100 px returns 50.
            return Math.max(30, (int) getResources().getDimensionPixelSize(R.dimen.column_gap) / 2);
        }

        @JavascriptInterface
        public void saveTopElementXPath(String newTopElementXPath) {
            // The field is updated on the UI thread even without a listener, and the listener is
            // notified after that.
            BookPageWebView.this.post(() -> {
                BookPageWebView.this.setTopElementXPath(newTopElementXPath);
                if (bookWebViewlistener == null) {
                    return;
                }
                bookWebViewlistener.onWebViewSavedTopElementXPath(BookPageWebView.this, newTopElementXPath);
            });
        }

        @JavascriptInterface
        public void createBookmarkForCurrentPosition() {
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onNeedToCreateBookmark(BookPageWebView.this);
            });
        }

        @JavascriptInterface
        public String getSavedTopElementXPath() {
            // Returns the engine's saved position, not the topElementXPath field, so the page
            // restores the reader's position rather than this view's last report.
            return engine.getCurrentXpath();
        }

        @JavascriptInterface
        public void onHighlightClick(String id, final double leftPercent, final double bottomPercent) {
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onHighlightClick(id, leftPercent, bottomPercent);
            });
        }

        /**
         * First stores the range through the outer method, on this thread. It then posts the text
         * only if some selection is stored and a listener exists.
         */
        @JavascriptInterface
        public void onTextSelected(final String selectedText,
                                   String startContainerXPath,
                                   int startPosition,
                                   String endContainerXPath,
                                   int endPosition) {
            BookPageWebView.this.onTextSelected(selectedText, startContainerXPath, startPosition, endContainerXPath, endPosition);
            if (!hasSelection()) {
                return;
            }
            if (bookWebViewlistener == null) {
                return;
            }

            BookPageWebView.this.post(() -> {
                bookWebViewlistener.onTextSelectedInWebView(selectedText);
            });
        }

        @JavascriptInterface
        public void LogFromActivity(String Message) {
            // Messages logged by page script are routed to DebugUtil at ERROR level.
            DebugUtil.Companion.printStackTrace(Message, new HashMap<>(), Log.ERROR);
        }
    }

    /**
     * A DOM range expressed as container XPaths and offsets plus its text. Serializable, so it can
     * be put into a Bundle or Intent extra. The second constructor copies the range from a saved
     * note.
     */
    public static class SelectionRange implements Serializable {
        public String startContainerXPath;
        public int startOffset;
        public String endContainerXPath;
        public int endOffset;
        public String selectedText;

        public SelectionRange() {

        }

        public SelectionRange(NoteModel selectedNote) {
            startContainerXPath = selectedNote.getStartContainerXPath();
            startOffset = selectedNote.getStartOffset();
            endContainerXPath = selectedNote.getEndContainerXPath();
            endOffset = selectedNote.getEndOffset();
            selectedText = selectedNote.getText();
        }
    }

    /**
     * Host callbacks for page events. Those triggered from the bridge arrive on the UI thread
     * through post, except setSelectionRange and setLastSelectedPositionInChapter, which are
     * called on the bridge thread.
     */
    public interface BookWebViewlistener {
        void onNeedToPlayAudioView(int currentPage);
        void onNeedToPlayAudioView(BookPageWebView bookPageWebView, int currentPage, final long pageX, final long pageY);
        void onWebViewIsReadyToUse(BookPageWebView bookPageWebView);
        void onWebViewShouldOverrideUrlLoading(WebView view, String url);
        void onPageChangedInWebView(BookPageWebView bookPageWebView, int currentPageNumber, float currentPercentage, int totalPageCount, boolean isHorisontalPage, String topElementXPath);
        void onWebViewSavedTopElementXPath(BookPageWebView bookPageWebView, String newTopElementXPath);
        void onTextSelectedInWebView(String selectedText);
        void onNeedToCreateBookmark(BookPageWebView bookPageWebView);
        void onHighlightClick(final String id, final double leftPercent, final double bottomPercent);
        void setLastSelectedPositionInChapter(int index);
        void onNeedToOpenImage(String url);
        void onDocumentClick(BookPageWebView bookPageWebView, long pageX, long pageY);
        void onWebViewContentIsRendered(BookPageWebView bookPageWebView);
        void goToNextChapter();
        void goToPreviousChapter();
        void setSelectionRange(SelectionRange selectionRange);
        void showNoteTitlePopup(boolean doShow, final NoteModel selectedNote, double selectionLeft, double selectionBottom);
    }

    public interface BookmarkListener {
        void setBookmarked(boolean isBookmarked, BookPageWebView pageWebView);
    }

    private class BookWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Returning true marks each console message as handled after it is logged.
            DebugUtil.Companion.printStackTrace(cm.message(), new HashMap<>(), Log.ERROR);
            return true;
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the requested space, so a request for 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }
    }

    private class BookWebViewClient extends WebViewClient {
        /**
         * Both overloads return true, so the WebView never navigates by itself; the listener, if
         * set, decides what to do with the URL. The string form serves older platforms and the
         * request form newer ones.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (bookWebViewlistener != null) {
                bookWebViewlistener.onWebViewShouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (bookWebViewlistener != null) {
                bookWebViewlistener.onWebViewShouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            return true;
        }
    }
}
