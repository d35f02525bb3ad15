/*
 * Reads the app's own installed APK as a zip archive to report entry sizes and file counts. Every
 * query first resolves the APK location through getApkPath, then opens the archive, either by
 * random access through ZipFile or by streaming it with ZipInputStream. A single lazily created
 * instance is shared.
 */
package com.solsatra.android.wrapper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ApkManager 
{	
	private static ApkManager mApk = null;
	
	private ApkManager() {}
	
	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static ApkManager getInstance()
	{
		if( mApk == null )
		{
			mApk = new ApkManager();
		}
		return mApk;
	}
		
	/**
	 * Looks up the running package's ApplicationInfo; sourceDir is the APK file path that the
	 * other methods open.
	 */
	public String getApkPath()
	{
		ApplicationInfo appInfo = null;
		final PackageManager packMgmr = Utils.getContext().getPackageManager();
		 try {
			final String STR_APP_PACKAGE = Utils.getContext().getPackageName();
		    appInfo = packMgmr.getApplicationInfo( STR_APP_PACKAGE, 0);
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 return appInfo.sourceDir;        
	}
	
	public long getSize( String path )
	{
		String apkPath = getApkPath();
		long size = 0;
		try {
			ZipFile zip = new ZipFile( apkPath );
			ZipEntry ze = zip.getEntry( path );
			// An exact entry name gives its own size; otherwise every entry under the folder
			// prefix is summed.
			if( ze != null )
				size = ze.getSize();
			else
			{
				String s = path;
				// Appending the separator makes "assets" match "assets/a.png" but not "assetsX/b".
				if( !path.endsWith( File.separator ) )
					s += File.separator;
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while( entries.hasMoreElements() )
				{
					ZipEntry entry = entries.nextElement();
					if( entry.getName().startsWith(s) )
						size += entry.getSize();
				}
			}
			zip.close();
		} catch( Exception e ) {}
		return size;
	}
	
	public int getNumFiles()
	{
		int count = 0;
		String apkPath = getApkPath();
		try
		{
			ZipFile zip = new ZipFile( apkPath );
			// Counts every entry, directories included.
			count = zip.size();
			zip.close();
		}
		catch( Exception e ) {}
		return count;
	}
	
	public int getNumFiles( String path )
	{
		int count = 0;
		String apkPath = getApkPath();
		try
		{
			InputStream is = new FileInputStream( apkPath );
			ZipInputStream zis = new ZipInputStream( new BufferedInputStream( is ) );
			String fullPath = path;
			if( !path.endsWith( File.separator ) )
				fullPath += File.separator;
			ZipEntry ze = null;
			while( (ze=zis.getNextEntry()) != null )
			{
				String zipName = ze.getName();
				// Empty path counts all files; with "sounds", "sounds/a.ogg" and "SOUNDS" match,
				// directories never do.
				if( (zipName.indexOf( fullPath ) == 0 || zipName.equalsIgnoreCase( path ) || path.length() == 0 ) && !ze.isDirectory() )
				{
					count++;
				}
				zis.closeEntry();
			}
			zis.close();
			is.close();
		}
		catch( IOException e )
		{
			e.printStackTrace();
			// Read errors return -1, unlike the 0 of the other methods.
			return -1;
		}
		return count;
	}
}
