/*
 * Keeps a small encrypted cache of downloaded game configs and uses it to set up OfflineStore and
 * CrmManager, falling back to a bundled default config when nothing cached can be read. A single
 * shared instance holds the state, and the work runs on a HestiaThread whose branch is picked by
 * m_currentRequest. Each network call goes through Federation and then blocks in Acquire until an
 * answer with the matching request id and tag is posted into m_requestId and m_tag; the status is
 * then read from s_error. Stored configs are listed in m_configTable and saved as a semicolon
 * index in the record "filesConfig", with each config body in its own record, and both use the
 * same length-plus-MD5 envelope under XXTEA. InitializeLocalData must load the index before the
 * table is read, and GetCurrentConfig serves the first entry.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Reach the instance through GetInstance: each construction replaces the static m_configTable
 * shared by every method here.
 */
public final class Hestia {
  /**
   * Each element is a three-item Vector of strings: expiry in seconds, record name, and ETag (the
   * text "null" when the server sent none). Index 0 is the config served by GetCurrentConfig.
   */
  private static Vector m_configTable;
  /**
   * Status of the latest step. DecryptConfig and GetCurrentConfig set it, the refresh reads it
   * after each Acquire as the server status (0 ready, 304 not modified), and a refresh ends by
   * storing its last store result here.
   */
  static int s_error;
  /**
   * Cleared when a refresh starts and set again once the first config has been answered; while
   * false, GetNumberOfStoredConfigs reports -11.
   */
  private static boolean m_finishDownloadingConfigs = true;
  /**
   * Becomes true only after the index record has been parsed in full, so a failed parse is tried
   * again on the next call.
   */
  private static boolean m_localDataInitialized = false;
  /**
   * Gates the record writes in StoreNewConfig; this class never changes it.
   */
  private static boolean m_saveConfigFlag = true;
  /**
   * Set through SetUserProfileInited and polled by InitializeProfileTask.
   */
  private static boolean s_bUserProfileInited = false;
  private static Hestia s_instance = null;
  private boolean m_configChanged;
  private boolean m_hasErrors;
  private String m_info;
  /**
   * Picks the HestiaThread branch: 0 runs InitializeCRM, 1 refreshes the configs.
   */
  private int m_currentRequest;
  /**
   * Filled in by the code that delivers answers; Acquire clears these and waits until m_requestId
   * and m_tag match its request.
   */
  String m_result;
  String m_tag;
  int m_requestId = -1;
  private Exception m_httpException = null;
  /**
   * Lets RefreshConfig start only one worker at a time; the worker clears it when it ends.
   */
  private boolean m_oss_threadRunning = false;
  private String m_gameKey;

  /**
   * Runs one request off the caller's thread. m_args carries the request parameters from index 1
   * on, and the branch comes from the owner's m_currentRequest.
   */
  static final class HestiaThread extends Thread {
    private final Hestia owner;
    private Object[] m_args;

    HestiaThread(Hestia instance, Object[] args) {
      owner = instance;
      m_args = args;
    }

    public final void run() {
      Hestia crm;

      switch (owner.m_currentRequest) {
      case 0:
        // Request 0 expects the properties resource name at index 1 and the server URL at index 2.
        String propertiesFileName = (String) m_args[1];
        String serverUrl = (String) m_args[2];

        Hestia.s_error = Hestia.GetInstance().InitializeCRM(
            propertiesFileName, serverUrl);
        break;
      case 1: {
        crm = Hestia.GetInstance();
        // Number of configs to ask for; RefreshConfig passes 2.
        int refreshCount = ((Integer) m_args[1]).intValue();
        long currentTime;
        long expirationTime;
        String tag = null;
        String eTag = null;

        int conTable;
        int error;
        int stored = 0;

        // Reset the outcome of the previous run. Clearing the download flag makes
        // GetNumberOfStoredConfigs return -11 until the first answer has been handled.
        crm.m_hasErrors = false;
        crm.m_info = "";
        crm.m_configChanged = false;
        m_finishDownloadingConfigs = false;

        // Load the index if needed and drop expired entries, so the ETags sent below match what is
        // still stored.
        crm.InitializeLocalData();
        crm.DeleteExpiredConfigs();

        // Position n asks for the config that follows stored entry n-1, and sends the stored ETag
        // of entry n so the server can answer 304 when nothing changed.
        for (conTable = 0; conTable < refreshCount; conTable++) {
          if (m_configTable.size() > conTable) {
            // get the etag of the current item
            eTag = (String) ((Vector) m_configTable.elementAt(conTable))
                .elementAt(2);

            // The index stores a missing ETag as the text "null".
            if (eTag.equals("null")) {
              eTag = null;
            }
          } else {
            eTag = null;
          }

          if (conTable == 0) {
            // the first config is requested through the profile
            Federation.Hestia_GetClientConfig(null, "myprofile", "default",
                null, eTag, "hestiaRefreshConfig");
            crm.Acquire(FederationRequest.hestiaGetClientConfig,
                "hestiaRefreshConfig");
          } else {
            // no config in table to check against, request it again
            if (m_configTable.size() < conTable) {
              // Trace with refreshCount 2 and an empty table at position 1: both counters drop to
              // 0 and 1, the first config is asked for again and handled as position 0, then the
              // loop ends without asking for a second one.
              conTable--;
              refreshCount--;

              Federation.Hestia_GetClientConfig(null, "myprofile", "default",
                  null, eTag, "hestiaRefreshConfig");
              crm.Acquire(FederationRequest.hestiaGetClientConfig,
                  "hestiaRefreshConfig");
            } else {
              // Entry conTable-1 expires at this time in seconds, and the next config is asked for
              // as of that moment.
              expirationTime = Long
                  .parseLong((String) ((Vector) m_configTable
                      .elementAt(conTable - 1)).elementAt(0));

              // This is the no-expiry value written by StoreNewConfig. No config can follow one
              // that never expires, so the loop stops.
              if (expirationTime == 2145938400) {
                break;
              }

              // offset the expiration date
              expirationTime = expirationTime + 150;

              // Convert to milliseconds, then remove the raw zone offset so the local Calendar
              // fields below read as UTC. This undoes the offset StoreNewConfig adds; daylight
              // saving is not part of the raw offset.
              currentTime = Long.parseLong(String.valueOf(expirationTime))
                  * 1000;

              // substract our timezone offset
              currentTime = currentTime
                  - TimeZone.getDefault().getRawOffset();

              final Date date = new Date(currentTime);
              final Calendar cal = Calendar.getInstance();
              cal.setTime(date);
              final int year = cal.get(Calendar.YEAR);
              // Calendar months are zero based
              final int month = cal.get(Calendar.MONTH) + 1;
              final int day = cal.get(Calendar.DAY_OF_MONTH);
              final int hour = cal.get(Calendar.HOUR_OF_DAY);
              final int minute = cal.get(Calendar.MINUTE);
              final int second = cal.get(Calendar.SECOND);

              // Builds yyyy-MM-dd HH:mm:ssZ, the shape StoreNewConfig parses; e.g. year 2020,
              // month 3, day 7, 9:05:00 becomes 2020-03-07 09:05:00Z.
              final StringBuffer time = new StringBuffer();
              time.append(year);
              time.append("-");
              if (month > 9) {
                time.append(month);
              } else {
                time.append("0");
                time.append(month);
              }
              time.append("-");
              if (day > 9) {
                time.append(day);
              } else {
                time.append("0");
                time.append(day);
              }
              time.append(" ");
              if (hour < 10) {
                time.append("0");
              }
              time.append(hour);
              time.append(":");
              if (minute < 10) {
                time.append("0");
              }
              time.append(minute);
              time.append(":");
              if (second < 10) {
                time.append("0");
              }
              time.append(second);
              time.append("Z");

              tag = time.toString();

              // No profile name here: the server picks the config by the time tag.
              Federation.Hestia_GetClientConfig(null, null, null, tag, eTag,
                  "hestiaRefreshConfig");
              crm.Acquire(FederationRequest.hestiaGetClientConfig,
                  "hestiaRefreshConfig");
            }
          }

          // The answering code leaves the request status in s_error.
          error = Hestia.s_error;
          if (error == 304) // 304 get etag error: Not Modified
          {
            if (conTable == 0) {
              m_finishDownloadingConfigs = true;
            }

            crm.m_configChanged = false;
          } else if (error == 0) // ready
          {

            if (eTag != null && !eTag.equals("null")) {
              // A new version replaced a cached one, so that entry and every later one are
              // dropped, and the config stored next is appended at position conTable.
              crm.InvalidateConfigsStartingFrom(conTable);
            }

            // The ETag of this answer is saved with the config so the next refresh can make a
            // conditional request.
            eTag = (String) Federation.GetResponseHeader().get("Etag");

            if (eTag == null) {
              eTag = "null";
            }

            // stored keeps the last store result and becomes s_error at the end of the run.
            stored = crm.StoreNewConfig(crm.m_result, eTag);

            if (stored != 0) // failed to store the new config
            {
              crm.m_hasErrors = true;
              crm.m_info += "Config not stored";

              crm.m_configChanged = false;
            } else {
              // Only a new first config marks the cache as changed. Later ones wait in the table
              // until the entries before them expire and they move up to index 0.
              if (conTable == 0) {
                m_finishDownloadingConfigs = true;
                crm.m_configChanged = true;
              }
            }
          } else // error different from Not Modified and ready
          {
            // Failures at later positions leave the outcome untouched; only the first config
            // decides it.
            if (conTable == 0) {
              crm.m_hasErrors = true;
              crm.m_info += "Failed to download config, error: " + error;

              crm.m_configChanged = false;
              m_finishDownloadingConfigs = true;
            }
          }
        }

        if (!crm.m_hasErrors) {
          GLLib.Dbg("Configs Succesfully Refreshed");
        } else {
          GLLib.Dbg("Config Refresh Failed");
        }

        // only refresh the item stores and the crm manager if the
        // configChanged flag is set to true
        if (crm.m_configChanged) {
          crm = Hestia.GetInstance();

          // conTable is reused as the stored count: -11 while downloading is unfinished, 0 when
          // the index could not be loaded.
          conTable = crm.GetNumberOfStoredConfigs();
          if (conTable != -11) {
            if (conTable == 0) {
              crm.m_hasErrors = true;
              crm.m_info += "No cached config available";
            } else {
              // GetCurrentConfig reads entry 0, which exists because the count is above 0 here.
              final String jsonData = crm.GetCurrentConfig();
              if (jsonData != null) {
                // refresh the cached config in Offline Store
                error = OfflineStore.GetInstance().Refresh(jsonData);
                if (error != 0) {
                  crm.m_hasErrors = true;
                  crm.m_info += "Failed to refresh offline items with cached config, error: "
                      + error;
                }

                // refresh the cached config in Crm Manager
                CrmManager.GetInstance().ResetCrmManager();
                // true marks a cached config; InitializeCRM passes false for the bundled default.
                error = CrmManager.GetInstance().Initialize(jsonData, true);
                if (error != 0) {
                  crm.m_info += "Failed to refresh crm manager with cached config, error: "
                      + error;
                }
              }
            }
          }
        }

        // Callers see the last store result here, not the download status.
        Hestia.s_error = stored;
      }
      default:

        break;
      }

      // Clearing the flag lets RefreshConfig start a new worker.
      owner.m_oss_threadRunning = false;
      GLLib.Dbg("thread ended");
    }

    /**
     * Same lookup as the outer GetResourceAsStream, through Utils.
     */
    public static final InputStream GetResourceAsStream(
        Class c, String s) {
      return Utils.getResourceAsStream(s);
    }
  }

  /**
   * Clears the shared config table, so the index must be loaded again through InitializeLocalData.
   */
  public Hestia() {
    m_configTable = new Vector();
    m_gameKey = null;
  }

  /**
   * Called when the user profile finishes initializing; releases the wait in
   * InitializeProfileTask.
   */
  public static void SetUserProfileInited() {
    s_bUserProfileInited = true;
  }

  /**
   * Creates the shared instance on first use.
   */
  public static Hestia GetInstance() {
    if (s_instance == null) {
      s_instance = new Hestia();
    }

    return s_instance;
  }

  /**
   * Returns null in every case.
   */
  public final String GetGameKey() {
    return null;
  }

  // the argument is not used, the refresh always asks for two configs
  public final boolean RefreshConfig(int count) {
    boolean started = false;
    // args[0] is the request code and args[1] the number of configs to refresh. The method returns
    // false, starting nothing, while a worker is still running.
    Object[] args = { new Integer(1), new Integer(2) };

    if (!m_oss_threadRunning) {
      m_oss_threadRunning = true;
      m_currentRequest = ((Integer) args[0]).intValue();
      new HestiaThread(this, args).start();
      started = true;
    }
    return started;
  }

  /**
   * Loads the cached config into OfflineStore and CrmManager, or the bundled default when none can
   * be read, then sets up the user profile and device info when Federation is ready. Problems are
   * gathered in m_info and m_hasErrors; the method returns 0 in every case.
   */
  private int InitializeCRM(String propertiesFileName, String serverUrl) {
    InputStream is;
    String defaultConfig = null;
    m_info = "";
    m_hasErrors = false;

    String eCredential = null;

    // read the default game config
    is = GetResourceAsStream(
        propertiesFileName.getClass(), propertiesFileName);
    int i = 0;
    byte[] buff = null;

    try {
      // The resource is read in one call sized by available(); i becomes 1 only when this
      // succeeds.
      final int length = is.available();
      buff = new byte[length];
      is.read(buff);
      is.close();
      i = 1;
    } catch (Exception e) {
      GLLib.Dbg("Error in read file default game config");
    }

    if (i != 0) {
      // The bundled file uses the same encrypted envelope as stored configs.
      final byte[] data = DecryptConfig(buff, null);
      if (data == null) {
        m_hasErrors = true;
        m_info += "Default config failed to decrypt,";
      } else {
        defaultConfig = new String(data);
      }
    }

    // -14 means the index record was missing or unreadable; the default config is then used below.
    if (InitializeLocalData() == -14) {
      m_info += "Could not init local data,";
    }
    DeleteExpiredConfigs();

    // i is reused, here as the number of stored configs.
    i = GetNumberOfStoredConfigs();

    String jsonData = null;
    if (i > 0) {
      jsonData = GetCurrentConfig();
    }

    if (jsonData == null || i <= 0) {
      // means we couldn't read from local storage
      // init using default
      if (defaultConfig != null) {
        m_info += "Error getting a stored config, the CrmManager will not be Initialized and Offline Items and IAP will be using the default game config \n";

        if (OfflineStore.GetInstance().Initialize(defaultConfig) != 0) {
          m_info += "Error initializing OfflineItems with the default game config,";
          m_hasErrors = true;
        }

        i = CrmManager.GetInstance().Initialize(defaultConfig, false);
        if (i != 0) {
          m_info += "\nCrmManager failed to initialize,";
        }
      }
    } else {
      // A cached config that OfflineStore rejects is swapped for the default in OfflineStore only;
      // CrmManager still gets the cached one below.
      if ((i = OfflineStore.GetInstance().Initialize(jsonData)) != 0) {
        m_info += "OfflineItems failed to initialize with the cached game config, err: ";
        m_info += i;
        m_info += ",";

        if (defaultConfig != null) {
          if (OfflineStore.GetInstance().Initialize(defaultConfig) != 0) {
            m_info += "Error initializing OfflineItems with the default game config,";
            m_hasErrors = true;
          } else {
            m_info += "OfflineItems initialized with the default game config\n";
          }
        }
      } else {
        m_info += "OfflineItems initialized with the cached game config,";
      }

      CrmManager.GetInstance().ResetCrmManager();
      i = CrmManager.GetInstance().Initialize(jsonData, true);
      if (i != 0) {
        m_info += "\nCrmManager failed to initialize,";
      }
    }

    // initialize user profile only if federation is initialized
    if (Federation.IsInitialized()) {
      UserProfile userProfile = UserProfile.GetInstance();

      // A profile that is not yet initialized is set up now and the device info sent. An existing
      // profile is instead checked against the current credential.
      if (!userProfile.IsInitialized()) {
        userProfile.Initialize("me", null);

        // InitializeProfileTask waits for the user profile to be initialized
        InitializeProfileTask(userProfile);

        if (UserProfile.GetLastError() != 0) {
          m_hasErrors = true;
          m_info += "UserProfile failed to initialize with error ";
          m_info += UserProfile.GetLastError();
          m_info += ",";
        } else {
          final String country = Utils.getDeviceCountry();
          final String operator = Utils.getDeviceCarrier();
          final String model = Utils.getDeviceName();

          // set janus device info
          Federation.Janus_SetDeviceInfo(serverUrl, operator, country, model,
              "hestiaSetDeviceInfo");
          // Blocks until the device info answer arrives; its status is left unread.
          Acquire(FederationRequest.janusSetDeviceInfo, "hestiaSetDeviceInfo");
        }
      } else {
        // The credential saved in the profile is compared with the one Federation holds now. A
        // missing field leaves eCredential null, which counts as a mismatch.
        String credential = Federation.GetUserCredential();

        // get the credential stored in the user profile
        JSonObject jcredential = new JSonObject();
        userProfile.GetProfileField("credential", jcredential);
        try {
          eCredential = jcredential.GetString("credential");
        } catch (Exception e) {
        }

        // if this credential does not match the one on the userprofile we
        // reset the configs
        if (!credential.equals(eCredential)) {
          // delete all stored configs
          InvalidateConfigsStartingFrom(0);

          // The profile is rebuilt for the new credential. Clearing s_bUserProfileInited makes
          // InitializeProfileTask wait for the new profile rather than return at once.
          UserProfile.Release();
          userProfile = UserProfile.GetInstance();
          s_bUserProfileInited = false;
          userProfile.Initialize("me", null);

          // InitializeProfileTask waits for the user profile to be initialized
          InitializeProfileTask(userProfile);

          if (UserProfile.GetLastError() != 0) {
            m_hasErrors = true;
            m_info += "UserProfile failed to initialize with error ";
            m_info += UserProfile.GetLastError();
            m_info += ",";
          } else {
            final String country = Utils.getDeviceCountry();
            final String operator = Utils.getDeviceCarrier();
            final String model = Utils.getDeviceName();

            // set janus device info
            Federation.Janus_SetDeviceInfo(serverUrl, operator, country, model,
                "hestiaSetDeviceInfo");
            Acquire(FederationRequest.janusSetDeviceInfo, "hestiaSetDeviceInfo");
          }
        }
      }
    }
    return 0;
  }

  /**
   * Polls every 100 ms until either flag shows the profile task is over; the caller then reads
   * UserProfile.GetLastError to tell success from failure.
   */
  private void InitializeProfileTask(UserProfile userProfile) {
    boolean wait = true;

    // a profile that fails to initialize ends its thread without setting the flag
    while (wait) {
      if (s_bUserProfileInited || !UserProfile.s_oss_threadRunning) {
        wait = false;
      } else {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ie) {
        }
      }
    }
  }

  /**
   * Returns -11 during a refresh that has not settled its first config, 0 when the index cannot be
   * loaded, otherwise the table size.
   */
  private int GetNumberOfStoredConfigs() {
    if (!m_finishDownloadingConfigs) {
      return -11;
    }

    if (InitializeLocalData() != 0) {
      return 0;
    }

    return m_configTable.size();
  }

  /**
   * Parses the encrypted index record once into m_configTable. Returns 0 on success or when
   * already loaded, and -14 for a missing record, a failed decryption or an incomplete entry.
   */
  private int InitializeLocalData() {
    int status = -1;

    if (!m_localDataInitialized) {
      final byte[] keysData = GLLib.Rms_Read("filesConfig");
      if (keysData == null) {
        status = -7;
      } else {
        byte[] decrypted = DecryptConfig(keysData, null);
        if (decrypted == null) {
          status = -3;
        } else {

          String configsData = new String(decrypted);

          // each entry is stored as expiry;name;etag;
          int i = configsData.indexOf(";");
          // Trace of "900;config900;abc;": expTime 900, name config900, ETag abc; then no ';'
          // remains and the loop ends.
          while (i >= 0) {
            final Vector data = new Vector();

            String expTime = configsData.substring(0, i);
            configsData = configsData.substring(expTime.length()
                + ";".length());

            i = configsData.indexOf(";");

            // Entries already added stay in the table and the loaded flag stays false, so a later
            // call parses again and AddConfigToTable replaces entries that have the same expiry.
            if (i < 0) {
              // incomplete entry
              return -14;
            }

            String n = configsData.substring(0, i);
            configsData = configsData.substring(n.length() + ";".length());

            i = configsData.indexOf(";");
            if (i < 0) {
              // incomplete entry
              return -14;
            }

            String eTag = configsData.substring(0, i);
            configsData = configsData.substring(eTag.length() + ";".length());

            data.addElement(expTime);
            data.addElement(n);
            data.addElement(eTag);

            AddConfigToTable(data);

            i = configsData.indexOf(";");
          }

          status = 0;
        }
      }

      // -7 (no record) and -3 (decryption failed) both reach callers as -14.
      if (status != 0) {
        m_localDataInitialized = false;
        return -14;
      }

      m_localDataInitialized = true;
    }

    return 0;
  }

  // waits until the answer for the given request and tag arrives
  private void Acquire(int requestId, String tag) {
    // Clearing the previous answer first keeps a stale id and tag from an earlier request from
    // ending the wait. The loop polls every 100 ms and returns only once the matching pair
    // arrives.
    m_requestId = -1;
    m_result = "";
    m_tag = "";
    m_httpException = null;

    boolean wait = true;

    while (wait) {
      if (m_requestId == requestId && m_tag.equals(tag)) {
        wait = false;
      } else {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ie) {
        }
      }
    }
  }

  /**
   * Reverses EncryptConfig. After XXTEA decryption the buffer holds a 4-byte length L, L content
   * bytes and the hex MD5 of the first L+4 bytes. Returns the content when the checksum matches,
   * otherwise null with s_error -3 for a failed decryption or -4 for a mismatch.
   */
  private static byte[] DecryptConfig(byte[] cypherContent,
      final String securityKey) {
    byte[] buffer = null;

    try {
      buffer = GLLib.XXTEA_Decrypt(cypherContent, securityKey, true);
    } catch (Exception e) {
      s_error = -3;
      return buffer;
    }

    if (buffer == null) {
      s_error = -3;
    } else {
      final int contentLength = GLLib.Mem_GetInt(buffer, 0);
      // Everything past the length field and content is the checksum text; e.g. a 40-byte buffer
      // with L 4 leaves 32 bytes.
      final byte[] mac = new byte[buffer.length - contentLength - 4];

      GLLib.Mem_GetArray(buffer, contentLength + 4, mac);

      String decode = null;
      try {
        // ISO-8859-1 maps each byte to one char, so the bytes pass through unchanged.
        decode = new String(mac, "ISO-8859-1");
      } catch (Exception e) {
        return null;
      }

      final byte[] aux = new byte[contentLength + 4];
      System.arraycopy(buffer, 0, aux, 0, aux.length);

      // The checksum covers the length field as well as the content, matching how EncryptConfig
      // built it.
      GLLib.MD5_Init();
      try {
        GLLib.MD5_Update(new String(aux, "ISO-8859-1"), "ISO-8859-1");
      } catch (UnsupportedEncodingException e) {
      }
      String md5Checksum = GLLib.MD5_AsHex();

      if (decode.equals(md5Checksum)) {
        final byte[] content = new byte[contentLength];
        GLLib.Mem_GetArray(aux, 4, content);
        buffer = content;
        s_error = 0;
      } else {
        s_error = -4;
        buffer = null;
      }
    }

    return buffer;
  }

  /**
   * Builds the envelope DecryptConfig expects: a 4-byte length, the data, then the hex MD5 of
   * length plus data, all XXTEA-encrypted. Returns null when encoding or encryption fails. E.g. 10
   * data bytes make a 14-byte block before the checksum text.
   */
  private static byte[] EncryptConfig(byte[] dataToCheck,
      final String securityKey) {
    byte[] output = null;
    final int length = dataToCheck.length;
    // The length-plus-data block that the checksum is taken over.
    final byte[] dataLen = new byte[length + 4];

    GLLib.Mem_SetInt(dataLen, 0, length);
    GLLib.Mem_SetArray(dataLen, 4, dataToCheck);

    GLLib.MD5_Init();
    try {
      GLLib.MD5_Update(new String(dataLen, "ISO-8859-1"), "ISO-8859-1");
    } catch (UnsupportedEncodingException e1) {
      GLLib.Dbg(e1.toString());
      return output;
    }
    final String md5Checksum = GLLib.MD5_AsHex();

    byte[] md5Bytes = null;
    try {
      md5Bytes = md5Checksum.getBytes("ISO-8859-1");
    } catch (Exception e1) {
      return output;
    }
    final byte[] buffer = new byte[length + 4 + md5Bytes.length];

    GLLib.Mem_SetInt(buffer, 0, length);
    GLLib.Mem_SetArray(buffer, 4, dataToCheck);
    GLLib.Mem_SetArray(buffer, length + 4, md5Bytes);

    try {
      output = GLLib.XXTEA_Encrypt(buffer, securityKey, true);
    } catch (Exception e) {
      GLLib.Dbg("Hestia encrypt config fail");
    }

    return output;
  }

  // returns the error reported
  private int SaveConfigTable() {
    // Writes the table as the index record, each entry as expiry;name;etag;, so two entries give
    // six fields. Returns 0, -2 when encryption fails, -6 when the write throws, or -12 for an
    // empty table.
    int error = 0;
    String keys = "";

    for (int i = 0; i < m_configTable.size(); ++i) {
      Vector item = (Vector) m_configTable.elementAt(i);
      keys += item.elementAt(0);
      keys += ";";
      keys += item.elementAt(1);
      keys += ";";
      keys += item.elementAt(2);
      keys += ";";
    }

    if (!m_configTable.isEmpty()) {
      byte[] encryptedData = EncryptConfig(keys.getBytes(), null);
      if (encryptedData == null) {
        error = -2;
      } else {
        try {
          GLLib.Rms_Write("filesConfig", encryptedData);
        } catch (Exception rmsException) {
          error = -6;
        }
      }
    } else {
      // an empty table leaves no index naming the deleted configs
      error = -12;
      try {
        GLLib.Rms_Delete("filesConfig");
      } catch (Exception rmsException) {
      }
    }
    return error;
  }

  /**
   * Replaces the entry whose first field, the expiry, equals the new one, else appends. Two
   * configs with the same expiry therefore share one slot, and the newer one wins.
   */
  private static void AddConfigToTable(final Vector newElement) {
    String n = (String) newElement.elementAt(0);

    for (int i = 0; i < m_configTable.size(); ++i) {
      Vector item = (Vector) m_configTable.elementAt(i);
      String auxDate = (String) item.elementAt(0);

      if (n.equals(auxDate)) {
        m_configTable.setElementAt(newElement, i);
        return;
      }
    }
    m_configTable.addElement(newElement);
  }

  // returns the error reported
  private int StoreNewConfig(String decompressedConfig, String eTag) {
    // Checks, encrypts and stores a config body as config<expiry seconds> and records it in the
    // index. Returns 0 on success, -12 for null or "[]", 3 for a missing expiry, -2 when
    // encryption fails, -6 when the body write throws.
    int error = 0;

    if (decompressedConfig == null || decompressedConfig.equals("[]")) {
      return -12;
    }

    JSonObject refreshMessage = new JSonObject(decompressedConfig);

    Object auxObj = refreshMessage.GetValue("expiry");
    if (auxObj == null) {
      GLLib.Dbg("config invalid: missing expiry field");
      error = 3;
    } else {
      final String expiryStr = (String) auxObj;

      final byte[] encryptedData = EncryptConfig(decompressedConfig.getBytes(),
          null);
      if (encryptedData == null) {
        error = -2;
      } else {
        if (m_saveConfigFlag) {
          long expiration = 0;
          String n;

          String auxSeconds;

          if (expiryStr.length() > 0 && !expiryStr.equals("null")) {
            // expected format: yyyy-MM-dd HH:mm:ssZ, stays 0 when malformed
            final Calendar cal = Calendar.getInstance();
            String tempStr = expiryStr;

            int i = tempStr.indexOf("-");
            try {
              if (i > 0) {
                final int year = Integer.parseInt(tempStr.substring(0, i));
                tempStr = tempStr.substring(i + 1);
                i = tempStr.indexOf("-");
                if (i > 0) {
                  final int month = Integer.parseInt(tempStr.substring(0, i));
                  tempStr = tempStr.substring(i + 1);
                  i = tempStr.indexOf(" ");
                  if (i > 0) {
                    final int day = Integer.parseInt(tempStr.substring(0, i));
                    tempStr = tempStr.substring(i + 1);
                    i = tempStr.indexOf(":");
                    if (i > 0) {
                      final int hour = Integer.parseInt(tempStr.substring(0, i));
                      tempStr = tempStr.substring(i + 1);
                      i = tempStr.indexOf(":");
                      if (i > 0) {
                        final int minute = Integer.parseInt(tempStr.substring(0,
                            i));
                        tempStr = tempStr.substring(i + 1);
                        i = tempStr.indexOf("Z");
                        if (i > 0) {
                          final int second = Integer.parseInt(tempStr.substring(
                              0, i));
                          cal.set(Calendar.YEAR, year);
                          cal.set(Calendar.MONTH, month - 1);
                          cal.set(Calendar.DAY_OF_MONTH, day);
                          cal.set(Calendar.HOUR_OF_DAY, hour);
                          cal.set(Calendar.MINUTE, minute);
                          cal.set(Calendar.SECOND, second);
                          // Adding the raw offset back makes the local fields count as UTC; e.g.
                          // with an offset of +1 h, 2020-01-01 00:00:00Z gives 1577836800.
                          expiration = (cal.getTime().getTime() + TimeZone
                              .getDefault().getRawOffset()) / 1000;
                        }
                      }
                    }
                  }
                }
              }
            } catch (NumberFormatException e) {
            }
          } else {
            // far future date used when the config has no expiry
            expiration = 2145938400;
          }

          // A malformed expiry leaves 0, giving the name config0, which DeleteExpiredConfigs
          // treats as expired whenever the server timestamp is positive and another entry exists.
          auxSeconds = String.valueOf(expiration);
          n = "config" + auxSeconds;
          final Vector data = new Vector();

          data.addElement(auxSeconds);
          data.addElement(n);
          data.addElement(eTag);

          AddConfigToTable(data);
          // The index is saved before the body record is written.
          SaveConfigTable();

          // -6 stands if the body write throws; otherwise it is replaced by 0.
          error = -6;
          try {
            GLLib.Rms_Write(n, encryptedData);
          } catch (Exception rmsException) {
            return error;
          }
        }
        error = 0;
      }
    }
    return error;
  }

  // returns the error reported
  private int InvalidateConfigsStartingFrom(int positionFrom) {
    // Deletes the body record of each entry from positionFrom on, then rewrites the index. With 3
    // entries and positionFrom 1, index 1 is removed twice, leaving one entry.
    int auxSize = m_configTable.size();

    // removing shifts the next item into the same position
    for (int i = positionFrom; i < auxSize;) {
      Vector item = (Vector) m_configTable.elementAt(i);
      String auxDate = (String) item.elementAt(1);
      try {
        GLLib.Rms_Delete(auxDate);
      } catch (Exception e) {
      }
      m_configTable.removeElementAt(i);
      auxSize--;
    }
    // Returns SaveConfigTable's code, which is -12 when nothing remains.
    return SaveConfigTable();
  }

  /**
   * Drops entries whose expiry is earlier than the last server timestamp, but never the final
   * remaining entry, so one cached config survives even when out of date. The index is rewritten
   * even when nothing changed.
   */
  private void DeleteExpiredConfigs() {
    long serverTimeStamp = 0;
    Vector item = null;
    long exDate = 0;

    int count = m_configTable.size();

    serverTimeStamp = Federation.GetLastResponseTimestamp();
    serverTimeStamp /= 1000; // get it to seconds

    for (int i = 0; i < count; i++) {
      item = (Vector) m_configTable.elementAt(i);

      exDate = Long.parseLong((String) item.elementAt(0));

      if (exDate < serverTimeStamp) {
        if (m_configTable.size() > 1) {
          try {
            GLLib.Rms_Delete((String) item.elementAt(1));
          } catch (Exception e) {
          }

          m_configTable.removeElementAt(i);
          // Step back so the entry shifted into slot i is checked too.
          i--;
          count--;
        }
      }
    }

    SaveConfigTable();
  }

  /**
   * Reads and decrypts the body record named by entry 0, so the table must not be empty. Returns
   * null with s_error -5 when the record is missing, or -3 when it cannot be decrypted or
   * verified.
   */
  public final String GetCurrentConfig() {
    String jsonData = null;

    byte[] tableRms = GLLib.Rms_Read((String) ((Vector) m_configTable
        .elementAt(0)).elementAt(1));

    if (tableRms == null) {
      s_error = -5;
      jsonData = null;
    } else {
      final byte[] data = DecryptConfig(tableRms, null);

      if (data == null) {
        s_error = -3;
        jsonData = null;
      } else {
        jsonData = new String(data);
      }
    }

    return (jsonData);
  }

  /**
   * Loads a bundled resource by name through Utils.
   */
  public static final InputStream GetResourceAsStream(Class c, String s) {
    return Utils.getResourceAsStream(s);
  }
}
