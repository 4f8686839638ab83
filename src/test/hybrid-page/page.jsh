// Writes chapter 1 of the stand-in's hybrid book 201 as the reader loads it (the book's ZIP as the
// stand-in serves it, the chapter prepared by EpubUtil) to target/hybrid-page/zip/zip/OEBPS/Text/
// chapter_1.html, with the page's assets taken from target/assets (where the build puts them) and
// check.js put first in its head. Run from the project root (README, "The hybrid reader's page").
import java.nio.file.*;
var out = Path.of("target/hybrid-page");
var catalog = new stubserver.Catalog(new java.io.File("stubs/data"));
var zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(catalog.getFiles().get(2011).getBytes()));
for (var e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) { var f = out.resolve(e.getName()); Files.createDirectories(f.getParent()); Files.write(f, zip.readAllBytes()); }
var text = out.resolve("zip/zip/OEBPS/Text");
var html = ru.talsalor.component.reader.engine.other.EpubUtil.INSTANCE.prepareHtmlFromFile(false, 32, text.resolve("chapter_1.xhtml").toString(), catalog.item(201).get("key").getAsString());
html = html.replace("file:///android_asset/", Path.of("target/assets").toUri().toString()).replace("<head>", "<head><script src=\"" + Path.of("src/test/hybrid-page/check.js").toUri() + "\"></script>");
Files.writeString(text.resolve("chapter_1.html"), html);
System.out.println(text.resolve("chapter_1.html").toUri());
/exit
