/*
 * Keeps one shared store of offline items, filled from JSON text whose "offline_store" object is
 * passed to the item array's read. Initialize succeeds once and starts from fresh items and
 * promotion. Refresh parses again into the existing items without that check. Both return 0 on
 * success and fixed negative codes otherwise.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class OfflineStore
{
  private boolean m_isInitialized;
  private StoreOfflineItemArray m_items;
  private PromotionOI m_promotion;
  /**
   * Created lazily by GetInstance on its first call.
   */
  private static OfflineStore s_instance = null;

  public OfflineStore()
  {
    this.m_isInitialized = false;
    this.m_items = new StoreOfflineItemArray();
    this.m_promotion = new PromotionOI();
  }

  public static OfflineStore GetInstance()
  {
    if (s_instance == null) s_instance = new OfflineStore();
    return s_instance;
  }

  public final int Initialize(String rawData)
  {
    if (this.m_isInitialized)
    {
      GLLib.Dbg("Offline Store is already initialized.");
      // A second call is refused and leaves the current data in place.
      return -2147483645;
    }

    this.m_items = new StoreOfflineItemArray();
    this.m_promotion = new PromotionOI();
    JSonObject root = new JSonObject(rawData);
    JSonObject offlineStoreJSon = (JSonObject)root.GetValue("offline_store");
    int ret = Parse(offlineStoreJSon);
    if (ret != 0) {
      GLLib.Dbg("Offline Store failed to parse the buffer.");
    } else {
      // Only a zero result marks the store initialized, so a failed call can be retried.
      this.m_isInitialized = true;
    }
    return ret;
  }

  public final int Refresh(String rawData)
  {
    JSonObject root = new JSonObject(rawData);
    JSonObject offlineStoreJSon = (JSonObject)root.GetValue("offline_store");
    int ret = Parse(offlineStoreJSon);
    if (ret != 0)
    {
      GLLib.Dbg("Offline Store failed to parse the buffer.");
      // Every parse failure is reported with this one code, whatever Parse returned.
      return -2147483622;
    }
    return 0;
  }

  private int Parse(JSonObject offlineStoreJSon)
  {
    if (offlineStoreJSon == null) {
      // A missing offline_store key gives the same code that Refresh uses for failure.
      return -2147483622;
    }

    int ret = this.m_items.read(offlineStoreJSon);
    if (ret != 0) {
      GLLib.Dbg("Offline Store failed to parse the items buffer.");
    }
    else if (ret != 0) {
      GLLib.Dbg("Offline Store failed to parse the promotion buffer.");
    }return ret;
  }
  
  public static final InputStream GetResourceAsStream(Class cls, String resource)
  {
  	return Utils.getResourceAsStream(resource);
  }
}
