/*
 * The hybrid reader's side of a chapter page (EpubUtil writes the page's head). The chapter is laid
 * out in CSS columns one page wide inside the sheaf, whose insets the page's own style gives; a page
 * turn shifts the columns by one page. The app calls the functions below through
 * loadUrl("javascript:..."), and the page answers through the "Android" bridge
 * (BookPageWebView.WebAppInterface). Elements are named by XPaths from /html/body, character
 * offsets count the text inside the element. Audio elements are the paragraphs with an id, in
 * their order in the chapter (the index the audio map uses).
 */
var component = null;
var currentPage = 1;
var bookmarks = [];
var clickableNotes = {};

window.addEventListener('load', function () {
    var reader = document.getElementById('monocle-reader');
    var sheaf = document.createElement('div');
    sheaf.className = 'monelem_sheaf';
    component = document.createElement('div');
    component.className = 'monelem_component';
    while (reader.firstChild) {
        component.appendChild(reader.firstChild);
    }
    sheaf.appendChild(component);
    reader.appendChild(sheaf);

    document.addEventListener('click', onClick);
    document.addEventListener('contextmenu', onLongPress);
    document.addEventListener('selectionchange', onSelectionChange);
    // The app answers with postInit; a new size (rotation) asks for it again.
    window.addEventListener('resize', contentIsRendered);
    contentIsRendered();
});

function contentIsRendered() {
    Android.onContentIsRendered(window.innerWidth, window.innerHeight);
}

/* ------------------- calls of the app ------------------- */

function postInit(atEnd, percent, fontScale, colorTheme, playingElementId, anchor, topElementXPath) {
    component.style.fontSize = (fontScale * 100) + '%';
    setColorTheme(colorTheme);
    var target = playingElementId >= 0 ? audioElements()[playingElementId]
        : anchor ? document.getElementById(anchor)
        : topElementXPath ? byXPath(topElementXPath) : null;
    if (target) {
        goToNode(target, false);
    } else if (atEnd) {
        goToPage(pageCount(), false);
    } else {
        goToPercent(percent);
    }
    Android.onReadyToUse();
}

function changeFontSize(fontScale) {
    var top = topElement();
    component.style.fontSize = (fontScale * 100) + '%';
    top ? goToNode(top, false) : goToPage(1, false);
}

function setColorTheme(colorTheme) {
    document.documentElement.className = 'theme_' + colorTheme;
}

function goToPercent(percent) {
    goToPage(Math.floor(percent * pageCount() + 0.000001) + 1, false);
}

function goToXPath(xpath) {
    goToNode(byXPath(xpath), false);
}

function goToNote(startContainerXPath, noteId) {
    goToNode(component.querySelector('.selection_' + noteId) || byXPath(startContainerXPath), false);
}

function highlightText(startXPath, startOffset, endXPath, endOffset, color, noteId) {
    highlight(startXPath, startOffset, endXPath, endOffset, color, noteId, true);
}

function updateNotes(json) {
    var spans = component.querySelectorAll('span[class*="selection_"]');
    for (var i = 0; i < spans.length; i++) {
        var parent = spans[i].parentNode;
        while (spans[i].firstChild) {
            parent.insertBefore(spans[i].firstChild, spans[i]);
        }
        parent.removeChild(spans[i]);
        parent.normalize();
    }
    clickableNotes = {};
    JSON.parse(json).forEach(function (note) {
        highlight(note.startContainerXPath, note.startOffset, note.endContainerXPath, note.endOffset,
            note.color, note.noteId, note.clickable);
    });
}

function updateBookmarks(json) {
    bookmarks = JSON.parse(json);
}

function createBookmarkIfNotExist(xpath) {
    if (bookmarks.indexOf(xpath) < 0) {
        Android.createBookmarkForCurrentPosition();
    }
}

function clickLeftSide() {
    currentPage > 1 ? goToPage(currentPage - 1, true) : Android.goToPreviousChapter();
}

function clickRightSide() {
    currentPage < pageCount() ? goToPage(currentPage + 1, true) : Android.goToNextChapter();
}

function searchAudioElementOnThisPage() {
    Android.playAudio(Math.max(0, firstOnThisPage(audioElements())));
}

function goToAudioElement(index) {
    goToNode(audioElements()[index], false);
}

/* ------------------- pages ------------------- */

function pageWidth() {
    return component.getBoundingClientRect().width + (parseFloat(getComputedStyle(component).columnGap) || 0);
}

function pageCount() {
    return Math.max(1, Math.round((component.scrollWidth + pageWidth() - component.getBoundingClientRect().width) / pageWidth()));
}

function rectsOf(node) {
    if (node.nodeName === 'IMG') {
        return node.getClientRects();
    }
    var range = document.createRange();
    range.selectNodeContents(node);
    return range.getClientRects();
}

function pageOfRect(rect) {
    return Math.floor((rect.left - component.getBoundingClientRect().left) / pageWidth() + 0.01) + 1;
}

function firstPageOf(node) {
    var rects = rectsOf(node);
    return rects.length ? pageOfRect(rects[0]) : 0;
}

function lastPageOf(node) {
    var rects = rectsOf(node);
    return rects.length ? pageOfRect(rects[rects.length - 1]) : 0;
}

function goToNode(node, byUser) {
    goToPage(node ? firstPageOf(node) : currentPage, byUser);
}

/**
 * Shows the page and reports it: pages count from 1; the engine takes page 0 as before the first
 * page and the count it is given as past the last, so the count sent is the last page + 1.
 */
function goToPage(page, byUser) {
    var count = pageCount();
    currentPage = Math.min(Math.max(page, 1), count);
    component.style.transform = 'translateX(' + (-(currentPage - 1) * pageWidth()) + 'px)';
    var top = topElement();
    var xpath = top ? xPathOf(top) : null;
    Android.saveTopElementXPath(xpath);
    Android.onPageChanged(currentPage, (currentPage - 1) / count, count + 1, byUser, xpath);
}

/** The index of the first of [elements] that ends on this page or later, or -1. */
function firstOnThisPage(elements) {
    for (var i = 0; i < elements.length; i++) {
        if (lastPageOf(elements[i]) >= currentPage) {
            return i;
        }
    }
    return -1;
}

/** The first text element that ends on this page or later: the one at the page's top. */
function topElement() {
    var elements = component.querySelectorAll('p, h1, h2, h3, h4, h5, h6, li, img');
    return elements[firstOnThisPage(elements)] || null;
}

function audioElements() {
    return component.querySelectorAll('p[id]:not(#monocle-dummy)');
}

/* ------------------- elements, XPaths and highlights ------------------- */

function xPathOf(element) {
    if (element === document.body) {
        return '/html/body';
    }
    var index = 1;
    for (var sibling = element.previousElementSibling; sibling; sibling = sibling.previousElementSibling) {
        if (sibling.nodeName === element.nodeName) {
            index++;
        }
    }
    return xPathOf(element.parentNode) + '/' + element.nodeName.toLowerCase() + '[' + index + ']';
}

function byXPath(xpath) {
    try {
        return document.evaluate(xpath, document, null, XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;
    } catch (e) {
        return null;
    }
}

/** The element that holds the node, past the highlights' own spans. */
function containerOf(node) {
    var element = node.nodeType === Node.TEXT_NODE ? node.parentNode : node;
    while (/\bselection_\d+\b/.test(element.className) && element !== component) {
        element = element.parentNode;
    }
    return element;
}

function charsBefore(element, node, offset) {
    var range = document.createRange();
    range.setStart(element, 0);
    range.setEnd(node, offset);
    return range.toString().length;
}

/** The text position [chars] characters into the element at [xpath]. */
function textPoint(xpath, chars) {
    var element = byXPath(xpath);
    if (!element) {
        return null;
    }
    var walker = document.createTreeWalker(element, NodeFilter.SHOW_TEXT), node, last = null;
    while ((node = walker.nextNode())) {
        if (chars <= node.length) {
            return { node: node, offset: chars };
        }
        chars -= node.length;
        last = node;
    }
    return last ? { node: last, offset: last.length } : null;
}

function highlight(startXPath, startOffset, endXPath, endOffset, color, noteId, clickable) {
    var start = textPoint(startXPath, startOffset);
    var end = textPoint(endXPath, endOffset);
    if (!start || !end) {
        return;
    }
    var range = rangy.createRange();
    range.setStart(start.node, start.offset);
    range.setEnd(end.node, end.offset);
    rangy.createClassApplier('selection_' + noteId, {
        elementTagName: 'span',
        elementProperties: { style: { backgroundColor: color } }
    }).applyToRange(range);
    clickableNotes[noteId] = clickable;
}

/* ------------------- touches ------------------- */

function onClick(event) {
    if (event.target.closest('a')) {
        return;
    }
    if (event.target.nodeName === 'IMG') {
        Android.onImageClick(event.target.getAttribute('src'));
        return;
    }
    var note = event.target.closest('span[class*="selection_"]');
    var match = note && /\bselection_(\d+)\b/.exec(note.className);
    if (match && clickableNotes[match[1]]) {
        var rect = note.getBoundingClientRect();
        Android.onHighlightClick(note.className, rect.left / window.innerWidth, rect.bottom / window.innerHeight);
        return;
    }
    Android.onDocumentClick(Math.round(event.clientX), Math.round(event.clientY));
}

/** A long press on an audio paragraph offers to play from it. */
function onLongPress(event) {
    var index = Array.prototype.indexOf.call(audioElements(), event.target.closest('p[id]'));
    if (index >= 0) {
        Android.playAudio(index, Math.round(event.clientX), Math.round(event.clientY));
    }
}

function onSelectionChange() {
    var selection = window.getSelection();
    if (selection.isCollapsed || !selection.rangeCount || !component.contains(selection.anchorNode)) {
        return;
    }
    var range = selection.getRangeAt(0);
    var start = containerOf(range.startContainer);
    var end = containerOf(range.endContainer);
    Android.onTextSelected(selection.toString(),
        xPathOf(start), charsBefore(start, range.startContainer, range.startOffset),
        xPathOf(end), charsBefore(end, range.endContainer, range.endOffset));
}
