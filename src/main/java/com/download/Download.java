/*
 * Tracks one file fetched over HTTP into external storage, from choosing a name through streaming
 * into a hidden temporary file and moving it into place. start either picks the target name at
 * once or, when a finder is set, first runs a background lookup whose result supplies the real URI
 * and name. Both paths end in startDownload, which runs a fetch task through TaskRunner. That
 * task's callbacks drive updateProgress and finishDownload, and every status change goes through
 * setStatus so the listener is told. Completed records convert to and from stored rows for the
 * download history.
 */
package com.download;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.common.media.MediaItem;
import com.common.util.FileNames;
import com.common.util.finder.FindResult;
import com.common.util.finder.ResourceFinder;
import com.common.util.finder.SearchKey;
import com.common.util.http.HttpRequests;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class Download implements DownloadInfo, MediaItem {
	public static String logTag = "Download";
	
	Uri resourceUri;
	private String preferredName;
	/**
	 * Used only when the finder's result carries no URI.
	 */
	private Uri fallbackUri;
	String contentType;
	SearchKey searchKey;
	/**
	 * When null, start skips the lookup and downloads resourceUri directly.
	 */
	ResourceFinder.Finder finder;
	private Uri pageUri;

	/**
	 * Holds whichever task is current, first the find task and then the fetch task, so cancel
	 * always reaches the running one.
	 */
	private AsyncTask<?, ?, ?> task;
	/**
	 * Receives the bytes while fetching; targetFile is the intended final name, which a renamer or
	 * a numeric suffix may still change; savedFile is set only on success.
	 */
	private File tempFile;
	private File targetFile;
	private File savedFile;
	/**
	 * Null until a target file is chosen, so getFileName falls back to the resource URI string.
	 */
	private String displayName;
	
	/** 1 pending, 2 resolving, 3 downloading, 4 finished, 5 failed */
	private int status = 1;
	/** Bytes downloaded so far */
	private long downloadedBytes;
	/** Total bytes has to download. Or -1 if unknown. */
	private long totalBytes;
	/** 1 unknown, 2 write failed, 3 canceled, 4 nothing to download, 5 no file name, 6 payment required */
	private int errorCode;
	private Long remoteId;
	private String mediaType;
	private double createdAt;
	private String userAgent;
	private DownloadListener listener;
	private FindResult findResult;
	private FileRenamer fileRenamer;
	private String customFileName;
	
	/**
	 * Membership set for resolveFolderName; it holds the literal "Downloads", which
	 * getDownloadDirectory maps to Environment.DIRECTORY_DOWNLOADS.
	 */
	static final private HashSet<String> standardFolders;
	
	static {
		standardFolders = new HashSet<String>();
		String[] names = {
				Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PODCASTS,
				Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_ALARMS,
				Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PICTURES,
				Environment.DIRECTORY_MOVIES, "Downloads"
		};
		for (String name: names) {
			standardFolders.add(name);
		}
	}
	
	/**
	 * Used only by fromCursor, which fills the fields straight from a stored row.
	 */
	private Download() {}
	
	/**
	 * Unlike the contentType constructors, this leaves totalBytes at 0 until the first progress
	 * update, and with contentType null no type check is made on the response.
	 */
	public Download(Uri resourceUri, String preferredName, String mediaType, SearchKey searchKey,
			ResourceFinder.Finder finder, Uri fallbackResourceUri) {
		this.resourceUri = resourceUri;
		this.preferredName = preferredName;
		this.mediaType = mediaType;
		this.searchKey = searchKey;
		this.finder = finder;
		this.fallbackUri = fallbackResourceUri;
	}

	public Download(Uri resourceUri, String preferredName, String mediaType, SearchKey searchKey,
			ResourceFinder.Finder finder) {
		this(resourceUri, preferredName, mediaType, searchKey, finder, null);
	}

	/**
	 * No finder is set here, so start downloads resourceUri without a lookup.
	 */
	public Download(Uri resourceUri, String preferredName, String mediaType, String contentType,
			String userAgent, Uri pageUri) {
		this.resourceUri = resourceUri;
		this.preferredName = preferredName;
		this.mediaType = mediaType;
		this.contentType = contentType;
		this.userAgent = userAgent;
		this.pageUri = pageUri;
		status = 1;
		totalBytes = -1;
		downloadedBytes = 0;
	}

	public Download(Uri resourceUri, String preferredName, String mediaType, String contentType,
			String userAgent) {
		this(resourceUri, preferredName, mediaType, contentType, userAgent, null);
	}

	@Override
	public String getFileName() {
		return displayName == null ? resourceUri.toString() : displayName;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMediaType() {
		return mediaType;
	}

	public File getSavedFile() {
		return savedFile;
	}

	@Override
	public int getStatus() {
		return status;
	}
	
	/**
	 * Covers both finished and failed; cancel and toContentValues rely on this.
	 */
	@Override
	public boolean isComplete() {
		return status == 4 || status == 5;
	}

	public boolean isActive() {
		return status == 2 || status == 3;
	}

	@Override
	public long getDownloaded() {
		return downloadedBytes;
	}

	public Uri getPageUri() {
		return pageUri;
	}

	public Uri getResourceUri() {
		return resourceUri;
	}

	@Override
	public long getLength() {
		return totalBytes; 
	}

	@Override
	public Uri getSavedUri() {
		// Meaningful only after status 4, since savedFile is set only then.
		return Uri.fromFile(getSavedFile());
	}

	private String fallbackName() {
		return customFileName == null ? "File" : customFileName;
	}
	
	public void setFileName(String fileName) {
		customFileName = fileName;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public void setFileRenamer(FileRenamer renamer) {
		fileRenamer = renamer;
	}

	public void start() {
		// It could take a while to wait a download file name resolved from resourceUri.
		if (finder == null) {
			String name = preferredName;
			// A URI whose path ends in /a/song.mp3 gives "song.mp3"; a URI with no path segments
			// falls through to fallbackName.
			if (name == null) name = resourceUri.getLastPathSegment(); 
			if (name == null) name = fallbackName();
			// Null when external storage is not mounted, which startDownload turns into error 5.
			final File targetFile = resolveTargetFile(name);
			startDownload(resourceUri, targetFile);

			// Status stays 1 here; it moves to 3 on the fetch task's first progress update.
			return;
		}

		task = new FindTask() {
			@Override
			protected FindResult doInBackground(Void... params) {
				return finder.find(resourceUri, searchKey);
			}

			@Override
			protected void onPostExecute(FindResult result) {
				// A result arriving after cancellation is dropped so no fetch starts.
				if (!isCancelled()) processFindResult(result);
			}

			@Override
			protected void onCancelled() {
				if (isCancelled()) fail(3);
			}
		};

		TaskRunner.getInstance().execute(task);
		setStatus(2);
	}

	/**
	 * A pending download (no task yet) is failed directly. A started one, also while it is still 1
	 * before its first progress update, depends on task.cancel, whose onCancelled callback then
	 * records error 3. Returns false for finished or failed downloads.
	 */
	public boolean cancel() {
		if (isComplete()) return false;

		if (getStatus() == 1 && task == null) {
			fail(3);
			return true;
		}
		// already started: cancel the running task
		return task == null ? false : task.cancel(true);
	}

	/**
	 * Name priority is the result's file name, then preferredName, the result's title, the URI's
	 * last path segment, and finally fallbackName.
	 */
	private void processFindResult(FindResult result) {
		Uri uri = result.getUri();
		Log.d(logTag, "processFindResult: " + uri);
		if (uri == null && fallbackUri != null) {
			uri = fallbackUri;
			Log.d(logTag, "use fallbackResourceUri: " + uri);
		}
		if (uri == null) {
			// Kept only on this failure path, where nothing could be downloaded.
			findResult = result;
			fail(4);
			return;
		}
		String name = result.getFileName();
		if (name == null) name = preferredName;
		if (name == null) name = result.getTitle();
		if (name == null) name = resourceUri.getLastPathSegment();
		if (name == null) name = fallbackName();

		File targetFile = resolveTargetFile(name);

		startDownload(uri, targetFile);
	}

	private void startDownload(Uri uri, File targetFile) {
		if (targetFile == null) {
			fail(5);
			return;
		}
		Log.d(logTag, "startDownload: " + targetFile.getName() + " " + resourceUri);
		// Must be set before openTempStream, which reads targetFile to place the temporary file.
		this.targetFile = targetFile;
		// Lets the listener show the chosen name during the fetch; finishDownload replaces it if a
		// rename or suffix changes the final name.
		displayName = targetFile.getName();

		OutputStream out = openTempStream();
		if (out == null) {
			fail(2);
			return;
		}
		Log.d(logTag, "use temporary file " + tempFile);
		
		HttpGet req = new HttpGet(uri.toString());
		HttpRequests.prepare(req);
		// setHeader replaces any header of the same name already on the request.
		if (userAgent != null) req.setHeader(HTTP.USER_AGENT, userAgent);
			
		FetchTask fetchTask = createFetchTask(out);
		// Replacing the find task lets cancel stop the fetch instead.
		task = fetchTask;
		TaskRunner.getInstance().execute(fetchTask, req);
	}

	private OutputStream openTempStream() {
		OutputStream stream = null;
		// mkdir creates only the last folder level and its result is ignored; if the folder is
		// still missing, createTempFile throws and null is returned, which becomes error 2.
		targetFile.getParentFile().mkdir();
		try {
			// a hidden name: the prefix also needs 3 characters, which "b." would not have
			tempFile = File.createTempFile("." + targetFile.getName() + ".", ".download",
					targetFile.getParentFile());
			stream = new FileOutputStream(tempFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	private File resolveTargetFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}

		File dir = getDownloadDirectory(mediaType);
		return new File(dir, FileNames.normalize(name, dir.getPath()));
	}

	private FetchTask createFetchTask(final OutputStream tempStream) {
		return new FetchTask() {
			private DefaultHttpClient client;

			@Override
			protected Integer doInBackground(HttpGet... params) {
				try {
					// The returned code becomes the error code: 0 success, 1 unknown, 2 write
					// failed, 3 canceled, 6 payment required.
					return downloadContent(params);
				} finally {
					// Shutting down also closes the response's connection; closing its stream would
					// first read the rest of it.
					client.getConnectionManager().shutdown();
					try {
						tempStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Long... params) {
				onDownloadProgress(params);
			}

			@Override
			protected void onCancelled() {
				// A canceled AsyncTask gets onCancelled instead of onPostExecute, so this is where
				// error 3 is recorded and the temporary file deleted.
				finishDownload(3);
			}

			@Override
			protected void onPostExecute(Integer result) {
				onDownloadFinished(result);
			}

			protected Integer downloadContent(HttpGet... params) {
				client = new DefaultHttpClient();

				HttpResponse res = null;
				try {
					res = client.execute(params[0]);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Any transport failure leaves res null and is reported as unknown error 1.
				if (res == null) return 1;
				int statusCode = res.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_PAYMENT_REQUIRED) {
					Log.d(logTag, "payment required");
					return 6;
				} else if (statusCode != HttpStatus.SC_OK) {
					Log.i(logTag, "unexpected status code: " + statusCode);
					return 1;
				}
				HttpEntity entity = res.getEntity();
				// The type check runs only when an expected type was given at construction.
				if (contentType != null) {
					String contentType = "";
					Header header = entity.getContentType();
					if (header != null) contentType = header.getValue();
					// Parameters after ';' are dropped, so "text/html; charset=utf-8" is compared
					// as "text/html"; a missing header yields "", which fails any target except
					// one whose major type is "*".
					if (!matchesMimeType(contentType.split(";", 2)[0].trim(), Download.this.contentType)) {
						Log.i(logTag, "unexpected content type: " + contentType + ", which should have matched to: " + Download.this.contentType);
						return 1;
					}
				}
				// Is -1 when the server gives no length, which flows into totalBytes as unknown.
				long total = entity.getContentLength();
				long downloaded = 0;
				long progressPoint = 8192;
				// This first update, with 0 downloaded, is what moves the status to 3.
				publishProgress(0L, total);
				try {
					InputStream inStream = entity.getContent();
					byte[] buffer = new byte[4096];
					while (!isCancelled()) {
						int read = inStream.read(buffer);
						if (read == -1) {
							tempStream.flush();
							publishProgress(downloaded, total);
							return 0;
						}

						try {
							tempStream.write(buffer, 0, read);
						} catch (IOException e) {
							e.printStackTrace();
							return 2;
						}

						downloaded += read;

						// Post updates every extra 8K.
						if (downloaded > progressPoint) {
							publishProgress(downloaded, total);
							while (progressPoint < downloaded)
								progressPoint += 8192;
						}
					}
					// Reached only when the loop ends because the task was canceled.
					return 3;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Read failures while streaming are reported as unknown error 1.
				return 1;
			}

			protected void onDownloadProgress(Long... params) {
				updateProgress(params);
			}

			protected void onDownloadFinished(Integer error) {
				Download.this.finishDownload(error);
			}
		};
	}

	/**
	 * params[0] is bytes downloaded and params[1] the total, or -1 when unknown.
	 */
	private void updateProgress(Long... params) {
		downloadedBytes = params[0];
		totalBytes = params[1];
		// Only the first update carries 0, or also the last one for an empty body, where setStatus
		// ignores the repeat.
		if (downloadedBytes == 0) setStatus(3);
		if (listener != null) listener.downloadDidUpdate(this);
	}

	/**
	 * The renamer may return null or the same file to keep the target; only the intended path
	 * changes here, and the file itself is created later by reserveTargetFile.
	 */
	private void applyRename() {
		if (fileRenamer == null) return;
		File renamed = fileRenamer.resolve(this, targetFile, tempFile);
		if (renamed == null || renamed.equals(targetFile)) return;
		File previous = targetFile;
		targetFile = renamed;
		Log.d(logTag, "rename " + previous.getName() + " to " + targetFile.getName());
	}
	
	/**
	 * createNewFile fails when the name exists, so a taken name is never overwritten; the empty
	 * file it creates reserves the name until renameTo replaces it.
	 */
	private boolean reserveTargetFile() {
		try {
			if (targetFile.createNewFile()) return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// try to create a unique file name
		String name = targetFile.getName();
		File parent = targetFile.getParentFile();
		int index = name.lastIndexOf('.');
		String extension;
		// An index of 0 means a leading dot, as in ".nomedia", so such a name keeps no extension
		// and the suffix goes at the end.
		if (index <= 0) {
			extension = "";
		} else {
			extension = name.substring(index);
			name = name.substring(0, index);
		}
		// "song.mp3" is tried as "song-1.mp3", "song-2.mp3" and so on, up to 100000 tries before
		// giving up.
		for (int i = 1; i <= 1e5; ++i) {
			File f = new File(parent, name + '-' + i + extension);
			try {
				if (f.createNewFile()) {
					targetFile = f;
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private void finishDownload(int error) {
		if (error == 0) {
			applyRename();
			if (reserveTargetFile()) {
				Log.d(logTag, "renaming " + tempFile.getName() + " to " + targetFile.getName());
				if (tempFile.renameTo(targetFile)) {
					savedFile = targetFile;
					displayName = savedFile.getName();
					setStatus(4);
					return;
				}
				// Removes the empty placeholder so a failed move leaves no stray file.
				targetFile.delete();
			}
			// Any failure to reserve or move the file is reported as write failure 2.
			error = 2;
		}

		// Every failure path, including cancellation, removes the partial temporary file.
		tempFile.delete();
		fail(error);
	}

	private void setStatus(int status) {
		// Repeated values are ignored so the listener hears each change once.
		if (this.status == status) return;
		this.status = status;
		if (listener != null) listener.downloadDidChangeStatus(this);
	}

	private void fail(int errorCode) {
		this.errorCode = errorCode;
		setStatus(5);
	}

	public static File getDownloadDirectory(String mediaType) {
		String folder;
		if ("Downloads".equals(mediaType)) {
			folder = Environment.DIRECTORY_DOWNLOADS;
		} else {
			// Any other media type is used as the folder name directly under the external storage
			// root.
			folder = mediaType;
		}
		return new File(Environment.getExternalStorageDirectory(), folder);
	}

	/**
	 * Returns the folder name if it is one of the standard folders, else the default.
	 * @param folder a folder name to check
	 * @param defaultFolder a folder name to default to
	 * @return folder name
	 */
	public static String resolveFolderName(String folder, String defaultFolder) {
		if (!standardFolders.contains(folder)) return defaultFolder;
		else return folder;
	}

	abstract class FetchTask extends AsyncTask<HttpGet, Long, Integer> {}
	abstract class FindTask extends AsyncTask<Void, Void, FindResult> {}

	final boolean matchesMimeType(String mimeType, String target) {
		if (mimeType == null) return false;
		String[] type = mimeType.split("/", 2);
		String[] targetType = target.split("/", 2);

		if (!"*".equals(targetType[0]) && !targetType[0].equals(type[0])) return false;
		if (!"*".equals(targetType[1])
				&& (targetType[1] == null || type.length < 2 || !targetType[1].equals(type[1]))) return false;

		return true;
	}

	public interface DownloadListener extends DownloadProgressDelegate, DownloadHistoryObserver {
	}

	public interface FileRenamer {
		File resolve(Download download, File destinationFile, File tempFile);
	}

	/**
	 * Returns null while the download is pending or active; "length" stores the bytes actually
	 * downloaded, not the announced total.
	 */
	ContentValues toContentValues() {
		if (!isComplete()) return null;

		ContentValues values = new ContentValues();
		if (remoteId != null) values.put("id", remoteId);
		values.put("created_at", createdAt);
		values.put("resource_uri", resourceUri.toString());
		values.put("display_name", displayName);
		values.put("status", status);
		values.put("length", downloadedBytes);
		values.put("error_code", errorCode);
		values.put("saved_path", savedFile == null ? null : savedFile.getPath());
		values.put("media_type", mediaType);
		values.put("content_type", contentType);
		values.put("relitem_page_uri", pageUri == null ? null : pageUri.toString());

		return values;
	}

	/**
	 * Only the persisted fields come back; finder, listener, userAgent, task and the temporary and
	 * target files stay unset.
	 */
	static Download fromCursor(DownloadHistoryStore.RecordValues row) {
		Download item = new Download();
		item.remoteId = row.getLong("id");
		item.createdAt = row.getDouble("created_at");
		item.resourceUri = Uri.parse(row.getString("resource_uri"));
		item.displayName = row.getString("display_name");
		item.status = row.getInteger("status");
		item.downloadedBytes = row.getLong("length");
		item.errorCode = row.getInteger("error_code");
		String path = row.getString("saved_path");
		item.savedFile = path == null ? null : new File(path);
		item.mediaType = row.getString("media_type");
		item.contentType = row.getString("content_type");
		path = row.getString("relitem_page_uri");
		item.pageUri = path == null ? null : Uri.parse(path);

		return item;
	}

	Long getRemoteId() {
		return remoteId;
	}

	void setRemoteId(long id) {
		Log.d(logTag, "id " + id + " is assigned to " + resourceUri);
		this.remoteId = id;
	}

	double getCreatedAt() {
		return createdAt;
	}

	void setCreatedAt(double time) {
		createdAt = time;
	}
}
