/*
 * Stand-in for Google Drive: a small Drive v2 server on 127.0.0.1 over a local folder. The folder
 * is the Drive root, each subfolder a Drive folder and each file a Drive file. It serves what the
 * Drive v2 client sends for the calls the app makes: list with a query, resumable insert and
 * update with media, and download.
 */
package standin;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /** Drive's default page size for a list without maxResults. */
    static final int PAGE_SIZE = 100;
    private static final JsonFactory JSON = new GsonFactory();
    private static final String STRING = "'((?:[^'\\\\]|\\\\.)*)'";
    /** One clause of the query the app builds; the clauses are joined by " and ". */
    private static final Pattern CLAUSE = Pattern.compile(
            "(?:(trashed|hidden) = (true|false)|(mimeType|title) = " + STRING + "|" + STRING + " in parents)( and |$)");
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+)");

    private final java.io.File mRoot;
    private final Map<String, java.io.File> mFilesById = new HashMap<>();
    private final Map<java.io.File, String> mIdsByFile = new HashMap<>();
    /** Upload sessions: the file each session writes into. */
    private final Map<String, java.io.File> mUploads = new HashMap<>();
    private int mUploadCount = 0;
    private HttpServer mServer;
    private String mRootUrl;

    public DriveServer(java.io.File root) throws IOException {
        mRoot = root.getCanonicalFile();
        mFilesById.put("root", mRoot);
        mIdsByFile.put(mRoot, "root");
    }

    /** Starts serving on a free loopback port and returns the Drive root URL to give the client. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mRootUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        return mRootUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            final String method = exchange.getRequestMethod();
            final String path = exchange.getRequestURI().getPath();
            final Map<String, String> query = parseQuery(exchange.getRequestURI());
            if (method.equals("GET") && path.equals("/drive/v2/files")) {
                list(exchange, query);
            } else if (method.equals("GET") && path.startsWith("/download/")) {
                send(exchange, 200, Files.readAllBytes(find(path.substring("/download/".length())).toPath()), "application/octet-stream");
            } else if (query.containsKey("upload_id")) {
                upload(exchange, query.get("upload_id"));
            } else if (method.equals("POST") && path.equals("/upload/drive/v2/files")) {
                startUpload(exchange, null);
            } else if (method.equals("PUT") && path.startsWith("/upload/drive/v2/files/")) {
                startUpload(exchange, find(path.substring("/upload/drive/v2/files/".length())));
            } else {
                send(exchange, 404, "{}".getBytes(), "application/json");
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "{}".getBytes(), "application/json");
        } catch (java.io.FileNotFoundException e) {
            send(exchange, 404, "{}".getBytes(), "application/json");
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        final List<java.io.File> matches = new ArrayList<>();
        collect(mRoot, parseClauses(query.getOrDefault("q", "")), matches);
        // The page token is the plain index of the next item, and maxResults is never read, so
        // every page holds up to 100 items. Drive's tokens are opaque, and Drive honors
        // maxResults.
        final int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        final int to = Math.min(from + PAGE_SIZE, matches.size());
        final FileList page = new FileList().setItems(new ArrayList<File>());
        for (java.io.File file : matches.subList(Math.min(from, to), to)) {
            page.getItems().add(describe(file));
        }
        if (to < matches.size()) {
            page.setNextPageToken(String.valueOf(to));
        }
        send(exchange, 200, JSON.toByteArray(page), "application/json");
    }

    /** Every file and folder below the root, in path order, that passes all clauses. */
    private void collect(java.io.File folder, List<String[]> clauses, List<java.io.File> matches) throws IOException {
        final java.io.File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        final List<java.io.File> sorted = new ArrayList<>();
        Collections.addAll(sorted, children);
        Collections.sort(sorted);
        for (java.io.File child : sorted) {
            if (matches(child, clauses)) {
                matches.add(child);
            }
            if (child.isDirectory()) {
                collect(child, clauses, matches);
            }
        }
    }

    private boolean matches(java.io.File file, List<String[]> clauses) throws IOException {
        for (String[] clause : clauses) {
            final boolean holds;
            switch (clause[0]) {
            case "trashed":
            case "hidden":
                // Nothing here is ever trashed or hidden, so "= false" matches every file and "=
                // true" matches none. Drive checks each file's actual state.
                holds = clause[1].equals("false");
                break;
            case "mimeType":
                holds = clause[1].equals(mimeType(file));
                break;
            case "title":
                holds = clause[1].equals(file.getName());
                break;
            default:
                holds = clause[1].equals(idOf(file.getParentFile()));
                break;
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    /** Splits the query into { field, value } pairs; "parents" pairs hold the parent id. */
    static List<String[]> parseClauses(String q) {
        final List<String[]> clauses = new ArrayList<>();
        final Matcher matcher = CLAUSE.matcher(q);
        int position = 0;
        while (position < q.length()) {
            // A query with any other form, such as or or contains, gets a 400 here, whereas Drive
            // accepts its full query language.
            if (!matcher.find(position) || matcher.start() != position) {
                throw new IllegalArgumentException("Unsupported query: " + q);
            }
            if (matcher.group(1) != null) {
                clauses.add(new String[] { matcher.group(1), matcher.group(2) });
            } else if (matcher.group(3) != null) {
                clauses.add(new String[] { matcher.group(3), unescape(matcher.group(4)) });
            } else {
                clauses.add(new String[] { "parents", unescape(matcher.group(5)) });
            }
            position = matcher.end();
        }
        return clauses;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    /** The first request of a resumable upload: its metadata names the target. */
    private void startUpload(HttpExchange exchange, java.io.File target) throws IOException {
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        // The metadata's mimeType is dropped, and a PUT also ignores any new title. Types here
        // come from the file name through mimeType(), while Drive stores the type and title it is
        // sent.
        final File metadata = JSON.createJsonParser(body).parse(File.class);
        if (target == null) {
            final List<ParentReference> parents = metadata.getParents();
            // Only the first parent is used; Drive places the file in every listed parent.
            final java.io.File folder = parents == null || parents.isEmpty() ? mRoot : find(parents.get(0).getId());
            if (metadata.getTitle() == null || !folder.isDirectory()) {
                throw new IllegalArgumentException("No title or parent folder");
            }
            // An insert whose title already exists in the folder overwrites that file here,
            // whereas Drive creates a second file with the same title.
            target = new java.io.File(folder, metadata.getTitle());
            if (!target.getCanonicalFile().getParentFile().equals(folder)) {
                throw new IllegalArgumentException("Title is not a plain name: " + metadata.getTitle());
            }
        }
        final String uploadId = String.valueOf(++mUploadCount);
        mUploads.put(uploadId, target);
        exchange.getResponseHeaders().set("Location", mRootUrl + "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
        send(exchange, 200, new byte[0], "application/json");
    }

    /** A chunk of media: written at its offset; the last one answers with the file. */
    private void upload(HttpExchange exchange, String uploadId) throws IOException {
        final java.io.File target = mUploads.get(uploadId);
        final String range = exchange.getRequestHeaders().getFirst("Content-Range");
        final Matcher matcher = RANGE.matcher(range == null ? "" : range);
        if (target == null || !matcher.matches()) {
            throw new IllegalArgumentException("Unknown upload or range");
        }
        final long total = Long.parseLong(matcher.group(3));
        final byte[] bytes = exchange.getRequestBody().readAllBytes();
        try (RandomAccessFile out = new RandomAccessFile(target, "rw")) {
            final long start = matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1));
            if (start == 0) {
                out.setLength(0);
            }
            out.seek(start);
            out.write(bytes);
        }
        final long end = matcher.group(2) == null ? -1 : Long.parseLong(matcher.group(2));
        if (end + 1 < total) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + end);
            send(exchange, 308, new byte[0], "application/json");
        } else {
            mUploads.remove(uploadId);
            send(exchange, 200, JSON.toByteArray(describe(target)), "application/json");
        }
    }

    private File describe(java.io.File file) throws IOException {
        final java.io.File parent = file.getParentFile();
        final File item = new File().setId(idOf(file)).setTitle(file.getName()).setMimeType(mimeType(file))
                .setModifiedDate(new DateTime(file.lastModified()))
                .setParents(Collections.singletonList(new ParentReference().setId(idOf(parent)).setIsRoot(parent.equals(mRoot))));
        if (file.isFile()) {
            final int dot = file.getName().lastIndexOf('.');
            item.setFileExtension(dot < 0 ? "" : file.getName().substring(dot + 1)).setOriginalFilename(file.getName())
                    .setDownloadUrl(mRootUrl + "download/" + idOf(file)).setFileSize(file.length());
        }
        return item;
    }

    private static String mimeType(java.io.File file) {
        if (file.isDirectory()) {
            return FOLDER_MIME_TYPE;
        }
        return file.getName().toLowerCase().endsWith(".spd") ? "application/spd" : "application/octet-stream";
    }

    private String idOf(java.io.File file) throws IOException {
        final java.io.File key = file.getCanonicalFile();
        String id = mIdsByFile.get(key);
        if (id == null) {
            // Ids are assigned on first sight and kept only in memory, so they can differ between
            // runs; Drive ids stay fixed.
            id = "id" + mIdsByFile.size();
            mIdsByFile.put(key, id);
            mFilesById.put(id, key);
        }
        return id;
    }

    private java.io.File find(String id) throws java.io.FileNotFoundException {
        final java.io.File file = mFilesById.get(id);
        if (file == null || !file.exists()) {
            throw new java.io.FileNotFoundException(id);
        }
        return file;
    }

    private static Map<String, String> parseQuery(URI uri) {
        final Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
