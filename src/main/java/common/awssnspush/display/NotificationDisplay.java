/*
 * Posts a status-bar notification for a push message, using the title and tap intent from the base
 * class. showNotification builds the notification and calls applyBigPicture to add an expanded
 * image when push_image_url is set. It also decodes an optional large icon from icon_data. Images
 * are read through openInputStream: content and resource URIs go through the ContentResolver,
 * while http(s) URIs are downloaded into the app cache directory under a name derived from the
 * URL's SHA-1. A later load of the same URL reuses that file, and cached pictures older than an
 * hour are deleted before each download.
 */
package common.awssnspush.display;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NotificationDisplay extends BasePushDisplay {

	public NotificationDisplay(Context context) {
		super(context);
	}

	public void showNotification(Bundle extras) {
		Intent clickIntent = getClickIntent(extras);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its contents
		// with each new message's click intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String body = extras.getString("body");
		CharSequence title = getTitle(extras);
		// Null when the app defines no push__message_received string.
		String ticker = ResourceUtils.getStringResource(context, "push__message_received");
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
      		.setSmallIcon(this.getSmallIconResId(extras))
	        .setTicker(ticker)
	        .setWhen(System.currentTimeMillis())
	        .setContentTitle(title)
	        .setContentText(body)
	        .setContentIntent(contentIntent);
		// Runs before build so the style is part of the built notification. If no picture loads,
		// the notification stays plain.
		applyBigPicture(extras, builder);
		
		Bitmap largeIcon = null;
		// icon_data may be raw bytes or a Base64 string. Data that cannot be decoded gives no
		// large icon.
		byte[] iconData = getBytesFromBundle(extras, "icon_data"); 
		if (iconData != null) {
			largeIcon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
		}
		Notification notification;
		// Above API 10 the builder sets the large icon. On older releases the icon is placed into
		// the built notification's content view through the platform's icon view id, and the
		// bitmap is recycled when that id is not found.
		if (VERSION.SDK_INT > VERSION_CODES.GINGERBREAD_MR1) {
			if (largeIcon != null) {
		    	builder.setLargeIcon(largeIcon);
		    }
		    notification = builder.build();
		} else {
			notification = builder.build();
			if (largeIcon != null) {
		    	int id = ResourceUtils.getSystemResourceId("id", "icon");
		    	if (id > 0) {
		    		notification.contentView.setImageViewBitmap(id, largeIcon);
		    	} else {
		    		largeIcon.recycle();
		    	}
		    }
		}
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Every push uses the fixed id 1000, so a new notification replaces the previous one
		// instead of stacking.
		notificationManager.notify(1000, notification);
	}
	
	/**
	 * Returns a byte[] value unchanged and Base64-decodes a String. Any other type, a missing key,
	 * or a string that Base64 rejects gives null.
	 */
	private byte[] getBytesFromBundle(Bundle bundle, String key) {
		Object value = bundle.get(key);
		if (value != null) {
			if (value instanceof byte[]) {
				return (byte[])value;
			} else if (value instanceof String) {
				try {
					return Base64.decode((String)value, Base64.DEFAULT);
				} catch (RuntimeException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Always the application icon; the extras are not consulted.
	 */
	private int getSmallIconResId(Bundle extras) {
		// use app icon as default
		return context.getApplicationInfo().icon;
	}

	/**
	 * Runs only on Jelly Bean (API 16) and later. Any exception while loading the image is
	 * swallowed, so the notification still shows, just without the big picture.
	 */
	private void applyBigPicture(Bundle extras, NotificationCompat.Builder builder) {
		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
			String bigImage = extras.getString("push_image_url");
			if (!TextUtils.isEmpty(bigImage)) {
				Uri picture = Uri.parse(bigImage);
				if (picture != null) {
					try {
						Bitmap bigPicture = loadBitmap(picture);
						if (bigPicture != null) {
							String bigText = extras.getString("body");
							CharSequence title = getTitle(extras);
				            builder.setStyle(new NotificationCompat.BigPictureStyle()
				            	.bigPicture(bigPicture)
				            	.setBigContentTitle(title)
				            	.setSummaryText(bigText));
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Reads the source twice. The first pass decodes only the bounds to learn the width; the
	 * second opens a fresh stream and decodes with a sample size. Example: a 2000px-wide image
	 * with a 512px target gives 2000 / 512 = 3 as inSampleSize.
	 */
	private Bitmap loadBitmap(Uri picture) throws IOException {
		Bitmap bitmap = null;
		InputStream contentStream = null;
		try {
			contentStream = openInputStream(picture);
			if (contentStream != null) {
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
			    BitmapFactory.decodeStream(contentStream, null, options);
			    // The bounds pass consumes the stream, so it is closed and the URI opened again.
			    // For http(s) the second open finds the file just cached and reads it instead of
			    // downloading again.
			    contentStream.close();
			    
			    contentStream = openInputStream(picture);
			    if (contentStream != null) {
	                int reqWidth = ResourceUtils.getDimensionPixels(context, "push__big_picture_width");
	                // Images no wider than the target are decoded at full size.
	                if (options.outWidth > reqWidth) {
	        			int scaleFactor = options.outWidth / reqWidth;
	        			Options sampleOptions = new BitmapFactory.Options();
                        sampleOptions.inSampleSize = Math.round(scaleFactor);
					    bitmap = BitmapFactory.decodeStream(contentStream, null, sampleOptions);
                	} else {
                	    bitmap = BitmapFactory.decodeStream(contentStream);
                	}
			    }
			}
		} finally {
			// Closes whichever stream is held at this point, on success or failure.
			if (contentStream != null) {
				contentStream.close();
			}
		}
		return bitmap;
	}

	/**
	 * Accepts only the android.resource, content, http and https schemes, compared
	 * case-insensitively. Any other scheme, including a null one, throws IOException.
	 */
	private InputStream openInputStream(Uri uri) throws IOException {
		InputStream in;
	    String scheme = uri.getScheme();
	    if ("android.resource".equalsIgnoreCase(scheme) ||
	            "content".equalsIgnoreCase(scheme)) {
	        ContentResolver resolver = context.getContentResolver();
	        in = resolver.openInputStream(uri);
	    } else if ("http".equalsIgnoreCase(scheme) ||
	    		"https".equalsIgnoreCase(scheme)) {
	    	in = downloadImage(uri);
	    } else {
	    	throw new IOException("Unsupported scheme:" + scheme);
	    }
	    return in;
	}

	/**
	 * Returns a stream over the cached copy and downloads only when no file for this URL exists
	 * yet. If hashing fails, the file name is the bare prefix.
	 */
	private InputStream downloadImage(Uri uri) throws IOException {
		clearOldCache();
		URL url = new URL(uri.toString());
		String filename = "Push-PictureImage-";
		try {
			filename += hashUri(uri);
		} catch(NoSuchAlgorithmException e) {
			//use non-hashed file name
		} catch (UnsupportedEncodingException e) {
			//use non-hashed file name
		}
		File dir = context.getCacheDir();
		File file = new File(dir, filename);
		if (!file.exists()) {
			// setFollowRedirects is a JVM-wide static setting, so its previous value is saved here
			// and restored in finally.
			boolean followRedirects = HttpURLConnection.getFollowRedirects();
			InputStream bis = null;
			OutputStream out = null;
			try {
				HttpURLConnection.setFollowRedirects(true);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setUseCaches(true);
				bis = new BufferedInputStream(conn.getInputStream());
				// Only status 200 counts as success. Any other code throws before the cache file
				// is created.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("Request not succeeded. code=" + conn.getResponseCode());
				}
				out = new BufferedOutputStream(new FileOutputStream(file));
				
				byte[] buffer = new byte[1024];
				int len;
				while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
				  out.write(buffer, 0, len);
				}
			} catch (IOException e) {
				// A partial file would pass for the cached picture.
				file.delete();
				throw e;
			}
			finally {
				HttpURLConnection.setFollowRedirects(followRedirects);
				if (bis != null) bis.close();
				if (out != null) out.close();
			}
		}
		return new FileInputStream(file);
	}

	/**
	 * Returns the SHA-1 of the URL's UTF-8 bytes as 40 uppercase hex characters.
	 */
	private String hashUri(Uri uri) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		byte[] data = uri.toString().getBytes("UTF-8");
		digest.update(data, 0, data.length);
		byte[] key = digest.digest();
		return toHex(key);
	}

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. For example, 0x3A becomes
	 * "3A".
	 */
	private String toHex(byte[] dataBytes) {
		String HEXES = "0123456789ABCDEF";
		StringBuilder hex = new StringBuilder();
		for( byte b : dataBytes ) {
			hex.append(HEXES.charAt((b & 0xF0) >>> 4))
				.append(HEXES.charAt(b & 0x0F));
		}
		return hex.toString();	
	}

	/**
	 * Deletes files with the picture name prefix that were last modified more than one hour
	 * (3,600,000 ms) ago. listFiles returns null if the directory cannot be read, and the null
	 * check covers that case.
	 */
	private void clearOldCache() {
		File cacheDir = this.context.getCacheDir();
		final long oldtime = System.currentTimeMillis() - 1000 * 60 * 60;
		File[] files = cacheDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith("Push-PictureImage-") 
						&& pathname.lastModified() < oldtime;
			}
		});
		if (files != null) {
			for (File f: files) {
				f.delete();
			}
		}
	}

}
