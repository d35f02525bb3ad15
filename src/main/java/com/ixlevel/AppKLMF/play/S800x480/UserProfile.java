/*
 * Keeps one cached user profile, downloaded through Federation's Seshat calls and held only as an
 * encrypted, Base64-encoded JSON string under the key chosen in Initialize. Initialize starts an
 * OssProfileThread, which checks Federation, stores an encrypted field template and calls
 * RefreshProfileT; GetProfileField then decrypts the cache on each read. Requests share static
 * state: s_oss_threadRunning refuses a new thread while one runs, s_currentRequest picks the
 * thread's branch, and s_error carries the outcome to GetLastError. Acquire waits until
 * s_requestId and s_tag, which are package-visible and only reset here, match the request just
 * sent.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.IOException;
import java.io.InputStream;

public final class UserProfile
{
	private static UserProfile s_instance = null;
	private boolean m_IsInitialized = false; //	is this object initialized
	private String m_gameSpecificKey = null; //	key used to encrypt the stored profile data
	/* ----- data that are refreshed with each "get"(get profile) function ----- */
	/**
	*	standard profile
	*/
	private String m_stdProfileString;//	encrypted copy of the JSON standard profile
	private String m_standardProfileTemplate;// 	the encrypted template of the standard profile
	/**
	*	credential
	*/
	private String m_credential;
	
	/* ------------------------------------------------------------------------------------------- */
	
	/* ----- ossStructs ----- */
	static boolean s_oss_threadRunning = false;
	private static int s_currentRequest;
	/**
	 * Id and tag of a finished request, its response body and its status; Acquire resets the first
	 * three and then waits for the id and tag to match.
	 */
	static int s_requestId = -1;
	static String s_result;
	static String s_tag;
	static int s_error;
	private static Exception s_httpException = null;
	
	/**
	 * Request codes switched on in OssProfileThread.run; s_currentRequest is private and set only
	 * by Initialize, so the thread here always takes the USRPROFILE_OSSINITIALIZE branch.
	 */
	private static final int USRPROFILE_OSSINITIALIZE = 0;
	private static final int USRPROFILE_OSSREFRESH = 1;
	private static final int USRPROFILE_OSSDELCT = 2;
	private static final int USRPROFILE_OSSDELPROFILE = 3;
	private static final int USRPROFILE_OSSUPDATE = 4;
	private static final int USRPROFILE_OSSMERGE = 5;
	private static final int USRPROFILE_OSSSETFIELD = 6;
	
	/**
	 * Outcome of the last finished request: 0, a negative code from this class, or the non-zero
	 * s_error left by a Seshat call.
	 */
	public static int GetLastError()
	{
		return s_error;
	}
	
	/**
	 * Created lazily; after Release the next call builds a fresh, uninitialized profile with no
	 * key or cache.
	 */
	public static UserProfile GetInstance()
	{
		if(s_instance == null)
		{
			s_instance = new UserProfile();
		}
		return s_instance;
	}
	
	public static void Release()
	{
		s_instance = null;
	}
	
	/**
	 * Clears the shared result fields, then polls every 100 ms until both id and tag match. There
	 * is no timeout, and interrupts are swallowed so the wait goes on. The reset also discards any
	 * earlier result.
	 */
	private void Acquire(int requestID, String tag)
	{
		s_requestId = -1;
		s_result = "";
		s_tag = "";
		s_httpException = null;
		
		boolean loop = true;
		while(loop)
		{
			if(s_requestId == requestID && s_tag.equals(tag))
			{
				loop = false;
			}
			else
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		
		return;
	}
	
	public final boolean IsInitialized()
	{
		return m_IsInitialized;
	}
	
	/**
	 * Picks the encryption key first: Hestia's global game key wins, and gameSpecificKey is used
	 * only when that key is null. The key is replaced even when a running thread makes this return
	 * false. A true result only means the thread started; the outcome comes later through
	 * GetLastError and IsInitialized.
	 */
	public final boolean Initialize(String credential, String gameSpecificKey)
	{
		Object[] args = new Object[2];
		args[0] = new Integer(USRPROFILE_OSSINITIALIZE);
		args[1] = credential;
			
		String globalGameKey = Hestia.GetInstance().GetGameKey();
			
		if (globalGameKey == null)
		{
			m_gameSpecificKey = gameSpecificKey;
		}
		else
		{
			m_gameSpecificKey = globalGameKey;
		}

		if(s_oss_threadRunning == true) 
		{
			return false;
		}
			
		s_oss_threadRunning = true;
		s_currentRequest = ((Integer)(args[0])).intValue();
		(new OssProfileThread(this, args)).start();
		
		return true;
	}
	
	/**
	 * Downloads the profile and caches it encrypted, returning 0 or an error code. A 404 on the
	 * first get counts as a missing profile: it uploads {"total_playtime":0} with "set" and
	 * downloads again. Any other error is returned at once, and an empty or null body clears the
	 * cache and gives -30.
	 */
	private int RefreshProfileT()
	{
		//	refresh profile data 
		Federation.Seshat_GetProfile(m_credential, null, null, "stdRefreshGetProfile");
		Acquire(FederationRequest.seshatGetProfile, "stdRefreshGetProfile");
		if(s_error != 0)
		{
			if(s_error != 404)
			{
				return s_error;
			}
			else
			{
				//	create emty profile
				JSonObject tmpProfile = new JSonObject();
				tmpProfile.Put("total_playtime", 0);

				Federation.Seshat_SetProfile(m_credential, null, tmpProfile.toString(), null, "set", "stdRefreshSetProfile");
				Acquire(FederationRequest.seshatSetProfile, "stdRefreshSetProfile");
				if(s_error != 0)
				{	
					return s_error;
				}
				
				//	re-download empty profile
				Federation.Seshat_GetProfile(m_credential, null, null, "stdRefreshGetProfile");
				Acquire(FederationRequest.seshatGetProfile, "stdRefreshGetProfile");
				if(s_error != 0)
				{
					return s_error;
				}
			}
		}
		
		/* ----- if we reached this point then s_result is at least an empty profile holder ----- */
		if(s_result != null && s_result.length() > 0) 
		{
			// The body is parsed and re-serialized before encryption, so the cache holds
			// JSonObject's own rendering of it.
			JSonObject jsonProfile = new JSonObject(s_result);
			m_stdProfileString = EncodeData(jsonProfile);
			
			String prop = System.getProperty("DebugMode");
			if(prop != null && prop.equals("true"))
			{
			}
		}
		else
		{
			m_stdProfileString = "";
			return -30;
		}

		return 0;
	}
	
	/**
	 * Filters jsonProfile in place against the decrypted template. A key survives when it starts
	 * with "_", or when the template has it and the new value's class equals or is a supertype of
	 * the template value's class; for example, a String sent for a key whose template value is a
	 * number is dropped. If decoding fails, jsonProfile is left untouched and that error is
	 * returned.
	 */
	private int ValidateProfile(JSonObject jsonProfile)
	{
		JSonObject tmpProfile = new JSonObject();
		int error = DecodeData(m_standardProfileTemplate, tmpProfile);
		if(error == 0)
		{
			JSonObject newProfile = new JSonObject();

			for(int i = 0; i < jsonProfile.maxPairIndex; ++i)
			{
				String k = jsonProfile.keys[i];
				if(k != null)
				{
					if(//	value type check to ensure requested operation is valid
							(k.indexOf("_") == 0) //	it's not a standard key. it might be some userdefined key which start with "_"
							||
							(
									(tmpProfile.GetValue(k) != null) && //	value type check to ensure requested operation is valid
									(((jsonProfile.GetValue(k).getClass()).isAssignableFrom((tmpProfile.GetValue(k)).getClass()))) //	it's should be equal or descended type
							)
					)
					{
						newProfile.Put(k, jsonProfile.GetValue(k));
					}
				}
			}
			jsonProfile.FromString(newProfile.toString());
		}
		
		return error;
	}
	
	/**
	 * Decrypts the whole cache on every call and copies only the requested key into output.
	 * Returns -28 before initialization, -27 for an absent key, or DecodeData's error; output is
	 * unchanged on any error.
	 */
	public final int GetProfileField(String key, JSonObject output)
	{
		if(!m_IsInitialized)
		{
			return -28;
		}
		
		JSonObject profile = new JSonObject();
		int error = DecodeData(m_stdProfileString, profile);
		if(error == 0)
		{
			if(profile.GetValue(key) == null)
			{
				error = -27;
			}
			else
			{
				output.Put(key, profile.GetValue(key));
			}
		}
		
		return error; 
	}
	
	/**
	 * Runs one profile request off the caller's thread. run takes its branch from s_currentRequest
	 * and leaves the outcome in s_error. m_args holds the request code at index 0 and the branch's
	 * inputs after it.
	 */
	static final class OssProfileThread extends Thread
	{
		private final UserProfile profile;
		private Object[] m_args;
		
		OssProfileThread(UserProfile profile, Object[] args)
		{
			this.profile = profile;
			m_args = args;
		}

		@Override
		public final void run()
		{
			int error;
			switch(s_currentRequest)
			{
			case USRPROFILE_OSSDELCT: //	removes the user-defined ("_") keys by re-uploading only the standard fields
				{
					if(!profile.m_IsInitialized)
					{
						error = -28;
					}
					else
					{
						JSonObject srcProfile = new JSonObject();
						JSonObject destProfile = new JSonObject();
						int err = profile.DecodeData(profile.m_stdProfileString, srcProfile);
						// On a decode failure srcProfile stays empty, so an empty profile is what
						// gets uploaded after the delete.
						if(err != 0)
						{
							destProfile = srcProfile;
						}
						else
						{
							for(int i = 0; i < srcProfile.maxPairIndex; ++i)
							{
								String k = srcProfile.keys[i];
								if(k != null)
								{
									if(k.indexOf("_") != 0)
									{
										//	it's not user defined key. just copy it to destination
										destProfile.Put(k, srcProfile.GetValue(k));
									}
								}
							}
						}

						//	delete all data from cloud
						Federation.Seshat_DeleteProfile("stdDelCTDelProfile");
						// Delete, upload and refresh run in sequence, each waiting on Acquire; the
						// first non-zero s_error ends the chain and becomes the result.
						profile.Acquire(FederationRequest.seshatDeleteProfile, "stdDelCTDelProfile");
						if(s_error == 0)
						{
							//	upload non CT fields to cloud
							Federation.Seshat_SetProfile(profile.m_credential, null, destProfile.toString(), null, "set", "stdDelCTSetProfile");
							profile.Acquire(FederationRequest.seshatSetProfile, "stdDelCTSetProfile");
							if(s_error == 0)
							{
								//	refresh profile data 
								error = profile.RefreshProfileT();
							}
							else
							{
								error = s_error;
							}
						}
						else
						{
							error = s_error;
						}
					}
					s_error = error;
					break;
				}
			// An already initialized profile makes this branch report 0 and do nothing; an
			// uninitialized Federation gives -21.
			case USRPROFILE_OSSINITIALIZE:
				{
					error = 0;
					String credential = (String) m_args[1];

					if(!profile.m_IsInitialized)
					{
						if(!Federation.IsInitialized())
						{
							error = -21;
						}
						else
						{
							profile.m_stdProfileString = "";
							profile.m_credential = credential;

							//	hard coded a dummy profile.
							JSonObject tmpProfile = new JSonObject();
							tmpProfile.Put("credential", "gllive:myuser");
							tmpProfile.Put("created", "2012-01-10 13:37:17Z");
							tmpProfile.Put("modified", "2012-01-10 13:37:17Z");
							tmpProfile.Put("last_session", "2012-01-10 13:37:17Z");
							tmpProfile.Put("total_spent" , 123);
							tmpProfile.Put("total_spent_currency" , "eur");
							tmpProfile.Put("last_purchase" , "2012-01-10 13:37:17Z");
							tmpProfile.Put("adid" , "fsdfsfd");
							tmpProfile.Put("operation" , "fasdfsdf");
							JSonObject[] validStores;
							JSonObject[] jDevices = new JSonObject[1];
							jDevices[0] = new JSonObject();
							jDevices[0].Put("id", "id");
							jDevices[0].Put("model", "Samsung_GT-I9000");
							jDevices[0].Put("carrier", "WIFI Country Operation");						
							validStores = new JSonObject[2];
							validStores[0] = new JSonObject();
							validStores[0].Put("name" , "ios");
							validStores[0].Put("currency" , "usd");
							validStores[1] = new JSonObject();
							validStores[1].Put("name" , "creditcard");
							validStores[1].Put("currency" , "pes");
							jDevices[0].Put("valid_stores", validStores);
							jDevices[0].Put("download_code" , "12312313");
							tmpProfile.Put("devices", jDevices);
							tmpProfile.Put("level", 3);
							tmpProfile.Put("xp" , 1000);
							tmpProfile.Put("total_playtime", 144);
							tmpProfile.Put("country", "ca");
							tmpProfile.Put("language" , "fr");
							tmpProfile.Put("birthdate" , "unspecified");
							tmpProfile.Put("gender" , "unspecified");
							JSonObject jLocation = new JSonObject();
							jLocation.Put("lat", "0.0");
							jLocation.Put("lon", "0.0");
							tmpProfile.Put("location", jLocation);
							JSonObject jInventory = new JSonObject();
							jInventory.Put("cash", 123);
							jInventory.Put("coins", 123);
							tmpProfile.Put("inventory", jInventory);

							// Only the template's keys and value classes matter later, to
							// ValidateProfile and the update branch, which decrypt it with the
							// same key.
							profile.m_standardProfileTemplate = profile.EncodeData(tmpProfile);

							error = profile.RefreshProfileT();

							// The flag is set only after a successful refresh, so after a failure
							// the other branches keep answering -28 and Initialize can run again.
							if(error == 0)
							{
								profile.m_IsInitialized = true;
								Hestia.SetUserProfileInited();
							}
						}
					}
					
					s_error = error;
					break;
				}
			case USRPROFILE_OSSDELPROFILE:
				{
					if(!profile.m_IsInitialized)
					{
						error = -28;
					}
					else
					{
						//	delete all data from cloud
						Federation.Seshat_DeleteProfile("stdDeleteProfile");
						profile.Acquire(FederationRequest.seshatDeleteProfile, "stdDeleteProfile");
						if(s_error == 0)
						{
							//	refresh profile data 
							error = profile.RefreshProfileT();
						}
						else
						{
							error = s_error;
						}
					}
					s_error = error;
					break;
				}
			// Unlike the other branches, refresh does not check m_IsInitialized.
			case USRPROFILE_OSSREFRESH:
				{
					s_error = profile.RefreshProfileT();
					break;
				}
			case USRPROFILE_OSSSETFIELD: //	sets a single profile field
			{
				String key = null;
				JSonObject value = (JSonObject) m_args[1];
				JSonObject jsonProfile;
				String eventId = (String) m_args[2];

				if(!profile.m_IsInitialized)
				{
					error = -28;
				}
				else if(value.maxPairIndex <= 0)
				{
					error = -29;
				}
				else
				{
					// Only the key in slot 0 of value is used; an empty value gives -29.
					key = value.keys[0];
					jsonProfile = new JSonObject();
					jsonProfile.Put(key, value.GetValue(key));

					//	check operation validation & tidy input object
					profile.ValidateProfile(jsonProfile);

					// The key must survive validation with the same string form as the input; if
					// ValidateProfile dropped it, nothing is sent and the result is -31.
					if(jsonProfile.GetValue(key) != null && (jsonProfile.GetValue(key).toString().toString().compareTo(value.GetValue(key).toString().toString()) == 0))
					{
						Federation.Seshat_SetProfile(profile.m_credential, key, jsonProfile.GetValue(key).toString(), eventId, "set", "stdSetProfileField");
						profile.Acquire(FederationRequest.seshatSetProfile, "stdSetProfileField");
						if(s_error == 0)
						{
							//	refresh profile data 
							error = profile.RefreshProfileT();
						}
						else
						{
							error = s_error;
						}
					}
					else
					{
						error = -31;//	invalid profile (i.e. wrong field_name & typecasting combination. refer template)
					}
				}
				s_error = error;
				break;
			}
			case USRPROFILE_OSSUPDATE:
			{
				JSonObject value = (JSonObject) m_args[1];
				String eventId = (String) m_args[2];

				if(!profile.m_IsInitialized)
				{
					error = -28;
				}
				else
				{
					JSonObject oldProfile = new JSonObject();
					JSonObject tmpProfile = new JSonObject();
					// The current profile is decrypted and each accepted key of value overwrites
					// it, using the same "_" and class rule as ValidateProfile, so a full "set"
					// sends the combined profile.
					int err = profile.DecodeData(profile.m_stdProfileString, oldProfile);
					if(err == 0)
					{
						err = profile.DecodeData(profile.m_standardProfileTemplate, tmpProfile);
					}
					//	if everything goes well, merge the new values into the current profile
					if(err == 0)
					{
						for(int i = 0; i < value.maxPairIndex; ++i)
						{
							String k = value.keys[i];
							if(k != null)
							{
								if(//	value type check to ensure requested operation is valid
										(k.indexOf("_") == 0) //	it's not a standard key. it might be some userdefined key which start with "_"
										||
										(
												(tmpProfile.GetValue(k) != null) && //	value type check to ensure requested operation is valid
												(((value.GetValue(k).getClass()).isAssignableFrom((tmpProfile.GetValue(k)).getClass()))) //	it's should be equal or descended type
										)
								)
								{
									oldProfile.Put(k, value.GetValue(k));
								}
							}
						}

						//	reconstraints one JSon structoer from existing profile & new values
						value.FromString(oldProfile.toString());
					}

					// If either decode failed, value is uploaded exactly as given, without the
					// template check.
					Federation.Seshat_SetProfile(profile.m_credential, null, value.toString(), eventId, "set", "stdUpdateProfile");
					profile.Acquire(FederationRequest.seshatSetProfile, "stdUpdateProfile");
					if(s_error == 0)
					{
						//	refresh profile data 
						error = profile.RefreshProfileT();
					}
					else
					{
						error = s_error;
					}
				}
				s_error = error;
				break;
			}
			case USRPROFILE_OSSMERGE:
			{
				JSonObject value = (JSonObject) m_args[1];
				String eventId = (String) m_args[2];

				if(!profile.m_IsInitialized)
				{
					error = -28;
				}
				else
				{
					//	check operation validation & tidy input object
					profile.ValidateProfile(value);

					// Unlike update, no local copy is combined; only the filtered keys are sent,
					// with "merge" as the operation.
					Federation.Seshat_SetProfile(profile.m_credential, null, value.toString(), eventId, "merge", "stdMergeProfile");
					profile.Acquire(FederationRequest.seshatSetProfile, "stdMergeProfile");
					if(s_error == 0)
					{
						//	refresh profile data 
						error = profile.RefreshProfileT();
					}
					else
					{
						error = s_error;
					}
				}
				s_error = error;
				break;
			}
			}
		
			// Cleared after every branch, errors included, so Initialize can start another thread;
			// a code matching no case leaves s_error as it was.
			s_oss_threadRunning = false;
			GLLib.Dbg("oss: thread ended");
		}

		public static final InputStream GetResourceAsStream(Class c, String fileName) 
		{
			return Utils.getResourceAsStream(fileName);
		}
	}
	
	/**
	 * Serializes the JSON, takes its bytes in the default charset, encrypts them with
	 * GLLib.XXTEA_Encrypt under m_gameSpecificKey and Base64-encodes the result. DecodeData
	 * reverses these steps, so the key must stay the same between encoding and decoding.
	 */
	private String EncodeData(JSonObject jData)
	{
		String profileStr = jData.toString();
		
		byte[] profileData = profileStr.getBytes();
		
		byte[] encData = GLLib.XXTEA_Encrypt(profileData, m_gameSpecificKey, true);
		return GLLib.Base64_Encode(encData);
	}
	
	/**
	 * Returns -24 only when Base64 decoding throws; otherwise it decrypts, rebuilds the text in
	 * the default charset, loads it into jForDecodedData and returns 0.
	 */
	private int DecodeData(String entityData, JSonObject jForDecodedData)
	{
		byte[] entityBytes;
		try
		{
			entityBytes = GLLib.Base64_Decode(entityData);
		}
		catch (IOException e)
		{
			return -24;
		}
		
		byte[] decData = GLLib.XXTEA_Decrypt(entityBytes,  m_gameSpecificKey, true);
	
		jForDecodedData.FromString(new String(decData));
		return 0;
	}
	
	/**
	 * Delegates the lookup to Utils.getResourceAsStream with the file name alone.
	 */
	public static final InputStream GetResourceAsStream(Class c, String fileName) 
	{
		return Utils.getResourceAsStream(fileName);		
	}	
}
