/*
 * Picks device settings from the packaged systeminfo XML resource and a user settings file, then
 * serves them through getters. loadXMLSetting is the entry point. checkHarewareMatch looks for a
 * Hardware entry named after the running device; if one is found, loadHarewareSetting reads that
 * entry, otherwise loadDefaultSetting reads the DefaultSetting entry. Both loaders choose
 * mExternalStorage from candidate paths and fill the parallel input type and mutex arrays.
 * loadUserSeting then runs last, so its Mass and Resolution win over the XML values. Getters
 * called before loadXMLSetting return the initial null, 0 and false values.
 */
package com.app.xjiajia;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XSystemInfo 
{
	/**
	 * Read by loadDefaultSetting for the app files directory, so a non-null context must have been
	 * passed before that loader runs. If it is null, the NullPointerException is caught there and
	 * storage and input arrays stay unset.
	 */
	private Context mcontext = null;
	private String mHardwareName = null;
	/**
	 * Set from the HardwareFLag attribute; IsLenovoHardware tests for 1 and IsCVTHardware for 14.
	 */
	private int 	mHardwareFlag = 0;
	private boolean mMASS = false;
	private int		mResolution = 0;
	private boolean mGpuSkinning = false;
	private String mExternalStorage = null;
	/**
	 * Equals the length of both arrays below once a loader reaches END_DOCUMENT; stays 0 until
	 * then.
	 */
	private int mInputTypeNum = 0;
	private int[] mInputTypeArray = null;
	/**
	 * Index-aligned with mInputTypeArray: entry i is the mutex read from the same input element as
	 * type i.
	 */
	private int[] mInputMutexArray = null;
	
	/**
	 * A null context keeps any context stored by an earlier call. An IOException from opening the
	 * user file, for example when it does not exist, is caught here and leaves the XML-derived
	 * values in place.
	 */
	public void loadXMLSetting( Resources r, Context context)
	{
		if( context != null )
		{
			mcontext = context;
		}
		
		// checkHarewareMatch uses its own parser, so whichever loader runs reparses the resource
		// from the start.
		if( checkHarewareMatch(r) )
		{
			 Log.e("X++Launch", "loadHarewareSetting");
			 loadHarewareSetting( r );
		}
		else 
		{
			 Log.e("X++Launch", "loadDefaultSetting");
			loadDefaultSetting( r );
		}
		
		try {
			loadUserSeting( r );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the resource at three depths: the root, device entries at depth 2 and their children
	 * at depth 3. Only children after the matched Hardware and before the next Hardware are
	 * collected. The loop still reads on to END_DOCUMENT, where the collected values are applied.
	 */
	private void loadHarewareSetting( Resources r )
	{
		XmlResourceParser xrp = r.getXml(R.xml.systeminfo);
		
		String stringvalue = null;
		
		boolean bCurrentHarwareDected = false;
		// set once a second Hardware entry follows the matched one
		boolean bQuit = false;
		
		try 
		{
			Vector<String> storagePath = new Vector<String>();
			Vector<Integer> inputTypes = new Vector<Integer>();
			Vector<Integer> inputMutexs = new Vector<Integer>();
			while (true) 
			{
				int eventType = xrp.next();
				
		       	if( eventType == XmlResourceParser.START_TAG )
		       	{
		       		int depth = xrp.getDepth();
		       		switch(depth)
		       		{
		       		case 1:
		       		{}
		       		break;
		       		case 2:
		       		{
		       			if( xrp.getName().compareToIgnoreCase("Hardware")==0 )
		       			{
		       				// A later Hardware entry does not end the loop; it only sets bQuit,
		       				// which stops further depth-3 elements from being collected.
		       				if( bCurrentHarwareDected )
		       				{
		       					bQuit = true;
		       				}
		       				else
		       				{
			       				String hardwarename = xrp.getAttributeValue(null, "name"); 
			       				if( hardwarename != null )
			       				{
			       					// Matching trims the combined string and ignores case, so a
			       					// device reporting "Acme" and "X1" matches name="acme x1".
			       					String currentdevice = Build.MANUFACTURER + " " + Build.MODEL; 
			       					if( currentdevice.trim().compareToIgnoreCase(hardwarename) == 0 )
									{
		       							bCurrentHarwareDected = true;
		       							
		       							stringvalue= xrp.getAttributeValue(null, "name");
		       							if(stringvalue != null )
										{
		       								mHardwareName = stringvalue;
										}
		       							// A missing attribute leaves that field at its current
		       							// value, unlike loadDefaultSetting, which parses every
		       							// attribute without a null check.
		       							stringvalue= xrp.getAttributeValue(null, "MASS");
		       							if(stringvalue != null )
										{
		       								// parseBoolean gives true only for "true" in any case. Any
		       								// other text, or null, gives false.
		       								mMASS = Boolean.parseBoolean(stringvalue);
		       							}
		       							stringvalue= xrp.getAttributeValue(null, "Resolution");
		       							if(stringvalue != null )
										{
		       								mResolution = Integer.parseInt(stringvalue);
										}
		       							stringvalue= xrp.getAttributeValue(null, "GpuSkinning");
		       							if(stringvalue != null )
										{
		       								mGpuSkinning = Boolean.parseBoolean(stringvalue);
		       							}
		       							stringvalue= xrp.getAttributeValue(null, "HardwareFLag");
		       							if(stringvalue != null )
										{
		       								mHardwareFlag = Integer.parseInt(stringvalue);
		       								
		       							}
										// Leaves only the switch; the parse loop continues so the
										// matched entry's children are read.
										break;
									}
								}
			       			}
		       		 	}
		       		}
		       		 	break;
		       		 	case 3:
		       		 	{
		       		 		// Tag name compared as spelled, ignoring case; any other depth-3 tag
		       		 		// is ignored.
		       		 		if( xrp.getName().compareToIgnoreCase("HarwareInput") == 0 )
		       		 		{
		       		 			if( bCurrentHarwareDected && !bQuit )
		       		 			{
		       		 				stringvalue = xrp.getAttributeValue(null, "type");
		       		 				// parseInt throws on a missing or non-numeric attribute.
		       		 				// The catch at the end of this method then stops the parse, so
		       		 				// the END_DOCUMENT block never runs and storage and the input
		       		 				// arrays keep their previous values.
		       		 				int inputType = Integer.parseInt(stringvalue);
		       		 				inputTypes.add( inputType );

		       		 				stringvalue = xrp.getAttributeValue(null, "mutex");
		       		 				int inputMutex = Integer.parseInt(stringvalue);
		       		 				inputMutexs.add( inputMutex );
		       		 			}
		       		 		}
		       		 		else if( xrp.getName().compareToIgnoreCase("StoragePath") == 0 )
		       		 		{
		       		 			if( bCurrentHarwareDected && !bQuit )
       		 				{
		       		 				String strPath = xrp.getAttributeValue(null, "path");
		       		 				Log.e("X++Launch", "get path : "+ strPath + " , hardware : " + mHardwareName);
		       		 				storagePath.add(strPath);
		       		 			}
		       		 		}
	       		 		}
	       		 		break;
	       		 		default:
	       		 		{
	       		 		}
	       		 		break;
		       		}
		       	}
		        
		       	// Storage is chosen in stages, and the first success wins. First, look for an
		       	// existing game root under the listed paths, in order, then under the SD path.
		       	// Next, create the root under the listed paths, then under the SD path. If all
		       	// fail, the result is null.
		       	if (eventType == XmlResourceParser.END_DOCUMENT) 
		       	{
		       		boolean bFound = false;
		       		for( int i = 0; i < storagePath.size();i++)
		       		{
		       			if( CheckStoragePath(storagePath.get(i)) )
		   				{
		       				mExternalStorage = storagePath.get(i);
		       				bFound = true;
		       				Log.e("X++Launch", "found path In Setting: "+ storagePath.get(i));
		       				break;
		   				}
		       			else 
		       			{
		       				Log.e("X++Launch", "Not found path In Setting: "+ storagePath.get(i));
		       			}
		       		}
		       		if( !bFound )
		       		{
		       			// Reached only when no listed path already holds the game root.
		       			String st = XUtility.getSDPath();
		       			Log.e("X++Launch", "Get XUtility.getSDPath: "+ st);
		       			if( st == null ) mExternalStorage = null;
		       			else
		       			{
		       				if( CheckStoragePath( st ) ) mExternalStorage =  st;
				       		else mExternalStorage = null;
		       			}
		       		}
				
		       		// The creation stage runs only when both check stages failed. bFound is then
		       		// still false, because a listed-path match would have set mExternalStorage.
		       		if( mExternalStorage == null )
		    		{
		       			for( int i = 0; i < storagePath.size();i++)
		       			{
		       				// mkdirs returns false when the directory already exists or cannot be
		       				// made; existing roots were already taken by the check stage.
		       				if( CreateStoragePath(storagePath.get(i)) )
		       				{
		       					mExternalStorage = storagePath.get(i);
		       					bFound = true;
		       					Log.e("X++Launch", "create path In Setting: "+ storagePath.get(i));
		       					break;
		       				}
		       				else 
		       				{
		       					Log.e("X++Launch", "Not create path In Setting: "+ storagePath.get(i));
		       				}
		       			}
		       			if( !bFound )
		       			{
		       				String st = XUtility.getSDPath();
		       				Log.e("X++Launch", "Get XUtility.getSDPath: "+ st);
		       				if( st == null ) mExternalStorage = null;
		       				else
		       				{
		       					if( CreateStoragePath( st ) ) mExternalStorage =  st;
		       					else mExternalStorage = null;
		       				}
		       			}
		    		}
		       		
		       		// Each HarwareInput adds one type and one mutex, or throws and aborts the
		       		// parse, so the two vectors have equal sizes here.
		       		mInputTypeNum = inputTypes.size();
		       		mInputTypeArray = new int[mInputTypeNum];
		       		mInputMutexArray = new int[mInputTypeNum];
		       		for( int i=0; i<mInputTypeNum; i++)
		       		{
		       			mInputTypeArray[i] = inputTypes.get(i);
		       			mInputMutexArray[i] = inputMutexs.get(i);
		       		}
		       		// Ends the parse loop once the document is fully handled.
		       		break;
		       	}
			}
		} 
		catch (Exception e) 
		{
			// Any exception aborts the parse. Attributes already copied from the matched Hardware
			// entry stay set, while storage and input arrays keep their previous values.
			e.printStackTrace();
		}
		finally
		{
			xrp.close();
		}
	}
	
	/**
	 * Returns true at the first matching Hardware entry, using the same trimmed, case-insensitive
	 * comparison. It returns false at the end of the document or on any exception. The finally
	 * block still closes the parser after the early return.
	 */
	private boolean checkHarewareMatch( Resources r )
	{
		XmlResourceParser xrp = r.getXml(R.xml.systeminfo);
	
		try 
		{
			while (true) 
			{
				int eventType = xrp.next();
				
		       	if( eventType == XmlResourceParser.START_TAG )
		       	{
		       		int depth = xrp.getDepth();
		       		switch(depth)
		       		{
		       		case 1:
		       		{
		       		 }
		       		break;
		       		case 2:
		       		{
		       			if( xrp.getName().compareToIgnoreCase("Hardware")==0 )
		       			{
		       				String hardwarename = xrp.getAttributeValue(null, "name"); 
		       				if(hardwarename != null )
							{
		       					String currentdevice = Build.MANUFACTURER + " " + Build.MODEL;
		       					if( currentdevice.trim().compareToIgnoreCase(hardwarename) == 0 )
								{
									return true;
								}
							}
		       			}
		       		 }
			       		break;
		       		}
		       	}
		        
		       	if (eventType == XmlResourceParser.END_DOCUMENT) 
		       	{
		       		break;
		       	}
		}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			xrp.close();
		}
		return false;
	}

	/**
	 * Boolean.parseBoolean(null) gives false, but Integer.parseInt on a missing Resolution or
	 * HardwareFLag throws. The catch below then ends the parse, so storage and input arrays are
	 * never set.
	 */
	private void loadDefaultSetting( Resources r)
	{
		String stringvalue;
		XmlResourceParser xrp = r.getXml(R.xml.systeminfo);
	
		try 
		{
			Vector<String> storagePath = new Vector<String>();
			Vector<Integer> inputTypes = new Vector<Integer>();
			Vector<Integer> inputMutexs = new Vector<Integer>();
			
			while (true) 
			{
				int eventType = xrp.next();
				
		       	if( eventType == XmlResourceParser.START_TAG )
		       	{
		       		int depth = xrp.getDepth();
		       		switch(depth)
		       		{
		       			case 1:
		       			{}
		       				break;
		       			case 2:
		       			{
		       				// A later DefaultSetting entry overwrites the values from an earlier
		       				// one.
		       				if( xrp.getName().compareToIgnoreCase("DefaultSetting")==0 )
		       				{
		       					mHardwareName = xrp.getAttributeValue(null, "name"); 
		       					mMASS = Boolean.parseBoolean(xrp.getAttributeValue(null, "MASS"));
		       					mResolution = Integer.parseInt(xrp.getAttributeValue(null, "Resolution"));
		       					mGpuSkinning = Boolean.parseBoolean(xrp.getAttributeValue(null, "GpuSkinning"));
		       					mHardwareFlag = Integer.parseInt(xrp.getAttributeValue(null, "HardwareFLag"));
		       				}
		       		 	}
		       		 	break;
	       		 		case 3:
	       		 		{
		       		 		// Collected from any depth-3 element with these names, whatever its
		       		 		// parent is.
		       		 		if( xrp.getName().compareToIgnoreCase("DefaultInput") == 0 )
		       		 		{
	       		 				stringvalue = xrp.getAttributeValue(null, "type");
	       		 				int inputType = Integer.parseInt(stringvalue);
	       		 				inputTypes.add( inputType );
	
	       		 				stringvalue = xrp.getAttributeValue(null, "mutex");
	       		 				int inputMutex = Integer.parseInt(stringvalue);
	       		 				inputMutexs.add( inputMutex );
		       		 		}
		       		 		else if( xrp.getName().compareToIgnoreCase("DefaultStoragePath") == 0 )
		       		 		{
	       		 				String strPath = xrp.getAttributeValue(null, "path");
	       		 				storagePath.add(strPath);
		       		 		}
	       		 		}
		       		 	break;
	       		 		default:
	       		 		{}
	       		 		break;
		       		}
		       	}
		       	if (eventType == XmlResourceParser.END_DOCUMENT) 
		       	{
		       		
		       		boolean bFound = false;
		       		// The app's private files directory goes last in the list, so it is checked
		       		// only after every listed default path.
		       		String str = mcontext.getFilesDir().getPath();
		       		Log.e("x++updata", "app files path:"+str);
		    		storagePath.add(str);
		       		
		       		for( int i = 0; i < storagePath.size();i++)
		       		{
		       			if( CheckStoragePath(storagePath.get(i)) )
		       			{
		       				mExternalStorage = storagePath.get(i);
		       				bFound = true;
		       				break;
		       			}
		       		}
		       		// fall back to the SD card path
		       		if( !bFound )
		       		{
		       			String st = XUtility.getSDPath();
		       			Log.e("X++Launch", "default Get XUtility.getSDPath: "+ st);
		       			if( st == null ) mExternalStorage = null;
		       			else
		       			{
		       				if( CheckStoragePath( st ) ) mExternalStorage =  st;
				       		else mExternalStorage = null;
		       			}
		       		}
		       		
		       		// Unlike the hardware loader, this stage creates nothing under the listed
		       		// paths. It keeps those that exist, are directories and are writable
		       		// (CheckPaths), then takes the one with the most free space as is.
		       		ArrayList<String> createpathlist = new ArrayList<String>();
		       		if( mExternalStorage == null )
		    		{
		       			for( int i = 0; i < storagePath.size();i++)
		       			{
		       				if( CheckPaths(storagePath.get(i)) )
		       				{
		       					createpathlist.add(storagePath.get(i));
		       					Log.e("X++Launch", "create path In Setting: "+ storagePath.get(i));
		       				}
		       				else 
		       				{
		       					Log.e("X++Launch", "Not create path In Setting: "+ storagePath.get(i));
		       				}
		       			}
		       			
		       			// sort by available space and take the path with the most
		       			if ( createpathlist.size() >0 ) 
		       			{
		       				// Ascending bubble sort on GetSpace, recomputed for each comparison.
		       				// For example, free spaces [5, 2, 9] become [2, 5, 9], and the path
		       				// with 9 is taken.
		       				for(int i = 1;i < createpathlist.size();i++)
		       				{
		       					for(int j = 0;j < createpathlist.size()-i;j++)
		       					{
		       						if(GetSpace(createpathlist.get(j)) > GetSpace(createpathlist.get(j+1)))
		       						{
		       							String val = createpathlist.get(j);
		       							createpathlist.set(j, createpathlist.get(j+1));
		       							createpathlist.set(j+1,val);
		       						}
		       					}
		       				}
		       				bFound = true;
		       				mExternalStorage = createpathlist.get(createpathlist.size() - 1);
		       			}
		       			
		       			if( !bFound )
		       			{
		       				// Only this last fallback creates the game root, and only under the SD
		       				// path.
		       				String st = XUtility.getSDPath();
		       				Log.e("X++Launch", "Get XUtility.getSDPath: "+ st);
		       				if( st == null ) mExternalStorage = null;
		       				else
		       				{
		       					if( CreateStoragePath( st ) ) mExternalStorage =  st;
		       					else mExternalStorage = null;
		       				}
		       			}
		    		}
					
		       		mInputTypeNum = inputTypes.size();
		       		mInputTypeArray = new int[mInputTypeNum];
		       		mInputMutexArray = new int[mInputTypeNum];
		       		for( int i=0; i<mInputTypeNum; i++)
		       		{
		       			mInputTypeArray[i] = inputTypes.get(i);
		       			mInputMutexArray[i] = inputMutexs.get(i);
		       		}
		       		break;
		       	}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			xrp.close();
		}
	}
	
	/**
	 * The file opened is UsetDataDir/PathLevel_UserData/UserData/Lobby/UserSetFile.xml.
	 */
	private void loadUserSeting( Resources r) throws IOException
	{
		Log.e("X++Launch", "User setting data :" + XUtility.getSDPath() + "/" + XUtility.PathLevel_UserData  + "/UserData/Lobby/UserSetFile.xml" );
		String SetFilepath = XUtility.UsetDataDir + File.separator + XUtility.PathLevel_UserData + File.separator + "UserData/Lobby/UserSetFile.xml";
		Log.e("X++Launch", "User setting data :"  + SetFilepath);
		 File xmlfile = new File( SetFilepath );
		
		 DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		 // the settings file lives on shared storage; do not resolve DTDs or entities from it
		 try {
			 domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		 } catch (ParserConfigurationException e) {
			 // feature not supported by this parser
		 }
		 domfac.setExpandEntityReferences(false);
		 
		 // Opened before the try block, so a missing file throws FileNotFoundException to the
		 // caller and the finally block below does not run.
		 InputStream file = new FileInputStream(xmlfile);
		 try{ 
			 DocumentBuilder dombuilder = domfac.newDocumentBuilder(); 
			 Document doc = dombuilder.parse(file); 
			 Element rootNode = doc.getDocumentElement();
			 Log.e("x++launch", "the set file rootnode:"+rootNode.getTagName());
			 // Child nodes include whitespace text. With indented XML, item(0) is the text before
			 // the first element, so item(1) is treated as the settings element.
			 NodeList books = rootNode.getChildNodes();
			 
			 
				 // If either attribute is missing, getNamedItem returns null and the exception is
				 // thrown before anything is assigned, so both mMASS and Resolution keep their XML
				 // values.
				 String massString = books.item(1).getAttributes().getNamedItem("Mass").getNodeValue();
				 String ResolutionString = books.item(1).getAttributes().getNamedItem("Resolution").getNodeValue();
				 if( massString != null )
				 {
					 mMASS = Boolean.parseBoolean(massString);
					 Log.e("x++launch", "Useter set MASS:"+mMASS);
				 }
				 if( ResolutionString != null )
				 {
					 mResolution = Integer.parseInt(ResolutionString);
					 Log.e("x++launch", "Useter set Resolution:"+mResolution);
				 }
			}
			
			catch(Exception e2)
			{
				// Any parse or lookup failure ends here and keeps the values loaded from the
				// resource.
				Log.e("x++updata", "UserSeting not found");
			}finally{
			 // Runs whether or not parsing succeeded; the one-argument forms change the owner's
			 // permission only.
			 xmlfile.setReadable(true);
			 xmlfile.setWritable(true);

			 file.close();
		 	}
	}

	/**
	 * True only if path/GamePathRoot exists and is a directory; writability is not tested.
	 */
	public boolean CheckStoragePath( String path )
	{
		String strPath = path + File.separator + XUtility.GamePathRoot;
		
		File file = new File(strPath);
		if(file.exists() && file.isDirectory() ) 
		{
			return true;
		}
		
		return false;
	}

	/**
	 * mkdirs also creates missing parent directories, and returns false if the directory already
	 * exists.
	 */
	public boolean CreateStoragePath( String path )
	{
		String strPath = path + File.separator + XUtility.GamePathRoot;
		
		File file = new File(strPath);
		return file.mkdirs();
		
	}
	
	/**
	 * Tests the given path itself, not the game root beneath it, and also requires it to be
	 * writable.
	 */
	public boolean CheckPaths( String path )
	{
		File file = new File(path);
		if(file.exists() && file.isDirectory() && file.canWrite()) 
		{
			return true;
		}
		
		return false;
	}
	
	public String getHardwareName()
	{
		return mHardwareName;
	}
	
	public boolean getMASSState()
	{
		return mMASS;
	}
	
	public int getResolutionState()
	{
		return mResolution;
	}
	
	/**
	 * A later loadXMLSetting call overwrites this value from the XML and user settings.
	 */
	public void setResolutionState( int res )
	{
		mResolution = res;
	}
	public boolean getGpuSkinningState()
	{
		return mGpuSkinning;
	}
	
	public String getExternalStoragePath()
	{
		return mExternalStorage;
	}
	
	public int getInputTypeNum()
	{
		return mInputTypeNum;
	}
	
	public int[] getInputTypeArray()
	{
		return mInputTypeArray;
	}

	public int[] getInputMutexArray()
	{
		return mInputMutexArray;
	}

	public boolean IsLenovoHardware()
	{
		if( mHardwareFlag == 1 ) return true;
		else return false;
	}
	
	public boolean IsCVTHardware() 
	{
		if( mHardwareFlag == 14 ) return true;
		else return false;
	}
	
	/**
	 * Before any loader has run, mInputTypeNum is 0, so the loop never reads the null array and
	 * the result is false.
	 */
	public boolean IsSupportYaoJia2() 
	{
		for( int i = 0; i < mInputTypeNum; i++)
		{
			if( mInputTypeArray[i] == 22 ) return true;
		}
		return false;
	}
	
	/**
	 * Replaces the chosen path without checking that it exists.
	 */
	public void setExternalStorage(String strExternalStorage) {
		mExternalStorage = strExternalStorage;
		
	}
	/**
	 * Returns bytes available to the app as available blocks times block size. Both are held in
	 * long locals so the product is computed in long: 1,000,000 blocks of 4096 bytes give
	 * 4,096,000,000 bytes, which would overflow int.
	 */
	public long GetSpace(String path )
	{
		StatFs sf = new StatFs(path);
		long availCount = sf.getAvailableBlocks();
		long blockSize = sf.getBlockSize();
		Log.e("x++updata", "size :"+path+"/"+availCount * blockSize);
		return availCount * blockSize;
		
	}
}
