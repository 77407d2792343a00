/*
 * Downloads the current ad media file and a font file into the app's private files directory,
 * copying each URL stream with a buffer whose size depends on DefaultManager.ConnectionType. getMF
 * takes its inputs from shared DefaultManager fields, works out a source URL and a local file
 * name, and downloads only when that file is absent. It retries once on failure, then records the
 * path against AdId through SqlHelper and clears the shared ad fields. downloadFontFile fetches a
 * fixed-name font once and signals failure by returning false.
 */
package com.garlalin.breakingnews;

import android.content.Context;
import android.util.Log;

import com.garlalin.breakingnews.database.SqlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// This class downloads the video file or rtmp pointer depending on the media file type.
public class Downloader {

	/**
	 * Static, so every caller shares it; it is set just before the recursive retry in getMF and
	 * cleared in that method's finally block.
	 */
	private static boolean retrying = false;
		
	public static  void getMF(Context Dcontext)
		{
			SqlHelper DAO = SqlHelper.getInstance(Dcontext);
			
			// Prefix used only by the rtmp branch, which appends a path to it; the other branches
			// replace MF with MediaFile itself.
			String MF = "http://c7.newsads.example//";
			String filename;
			
			if(DefaultManager.MediaFile.startsWith("rtmp"))
				{
					String[] str = DefaultManager.MediaFile.split("//");
					MF = MF.concat(str[2]); 
					
					String[] str2 = str[2].split("/");
					filename = str2[5];
					
				}else if(DefaultManager.MediaFile.startsWith("http") && DefaultManager.MediaFile.contains("OzoDB") && DefaultManager.MediaFile.contains("newsads"))
					{
						
						MF = DefaultManager.MediaFile;
						
						String[] str = DefaultManager.MediaFile.split("/");
						// Index 8 counts 'http:', the empty piece between the two slashes and the
						// host, so it is the sixth path segment after the host.
						filename = str[8];
						
					}else{
						MF = DefaultManager.MediaFile;
								
						String[] str = DefaultManager.MediaFile.split("/");
						
						int len = str.length;
						// Java's split drops trailing empty strings, so for a URL ending in '/'
						// this is still the last non-empty segment.
						String fn = str[len-1];
						filename = fn;
					}
			
			// An existing file with this name is reused without downloading, and DownloadedPath is
			// still set for it.
			File file = new File (Dcontext.getFilesDir() + File.separator + filename);
			file.setWritable(true);
			InputStream is = null;
			OutputStream os = null;
			
				try {
						if(!file.exists())
							{
								URL url = new URL(MF); 
								is = url.openStream();
								os = new FileOutputStream(file);

								int size = 0;
								byte data[];
								
								if(DefaultManager.ConnectionType == 1)
									{
										//If connected to WIFI
										data = new byte[DefaultManager.WifiBuffer];  
									}else if(DefaultManager.ConnectionType == 2)
										{
										//If connected to Data
										data = new byte[DefaultManager.DataBuffer];	
										}else{// If unable to determine network type
											data = new byte[DefaultManager.DataBuffer];
											}
								
								while ((size = is.read(data)) > 0) 
									{
										os.write(data, 0, size);
									}
									os.flush();
									os.close();
									is.close();
							}
						DefaultManager.DownloadedPath = file.getAbsolutePath();
					} catch (Exception e) 
							{
								Log.i("BN Message", "Downloader Class: Exception while downloading creative: " + e.getMessage());
								try {
									if(os != null) os.close();
									if(is != null) is.close();
								} catch (Exception ce) {
								}
								// Removing the partial file matters because the exists check would
								// otherwise skip downloading it on the retry or on a later call.
								file.delete();
								// One retry: the retry's own failure does not call again.
								if(!retrying)
									{
										retrying = true;
										Downloader.getMF(Dcontext);
									}
							}finally {
									// Runs after every attempt; during a retry, the nested call
									// reaches its own finally before the outer one does.
									retrying = false;
									DAO.downloaderToDB(DefaultManager.DownloadedPath, DefaultManager.AdId);
									// The ad's cap is added to the counter before AdCap is reset
									// to 0.
									DefaultManager.VASTEntryCounter = DefaultManager.VASTEntryCounter + DefaultManager.AdCap;
									DefaultManager.AdId = 0;
									DefaultManager.MediaFile = "";
									DefaultManager.DownloadedPath = "";
									DefaultManager.AdCap = 0;
								}
		}
	
	
	
	
	//This method downloads the font file in the private storage of the application if not present already.
	public static boolean downloadFontFile(Context Fcontext, String fontUrl) {
		
		// When the font is already marked as fetched, nothing is downloaded and the method returns
		// true.
		boolean fontdownloadstatus = DefaultManager.fontFileStatus;
		File FontFile = new File(Fcontext.getFilesDir().getAbsolutePath()+ "/ProximaNova-Light.otf");
		InputStream is = null;
		OutputStream os = null;
		
			try {
				if(!fontdownloadstatus)
					{
						if(!FontFile.exists())
							{
								URL url = new URL(fontUrl);	// fontfile URL
								
								is = url.openStream();
								os = new FileOutputStream(FontFile);
								
								int size = 0;
								byte data[];
									
								if(DefaultManager.ConnectionType == 1)
									{
										//If connected to WIFI
										data = new byte[DefaultManager.WifiBuffer];  
									}else if(DefaultManager.ConnectionType == 2)
										{
											//If connected to Data
											data = new byte[DefaultManager.DataBuffer];	
										}else{// If unable to determine network type
											data = new byte[DefaultManager.DataBuffer];
											}
		
								while ((size = is.read(data)) > 0) 
									{
										os.write(data, 0, size);
									}
									os.flush();
									os.close();
									is.close();
							}
					}
											
					} catch (Exception e) 
							{
								Log.i("BN Message", "Downloader Class: Exception while downloading font file" + e.getMessage());
								try {
									if(os != null) os.close();
									if(is != null) is.close();
								} catch (Exception ce) {
								}
								// A partial file would count as downloaded next time.
								FontFile.delete();
								return false;
							}
				// Reached both after a download and when one was skipped, so true does not mean a
				// fetch happened.
				return true;
		
	}
}
