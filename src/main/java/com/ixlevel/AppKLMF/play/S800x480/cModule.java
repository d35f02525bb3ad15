/*
 * Static helpers for the game: bit-flag tests, growing, filling, searching and range removal for
 * arrays, a random shuffle, and a fixed-size buffer of screen rectangles to be redrawn. The
 * rectangle buffer is shared static state. cleanBuffAcotr appends an actor's frame bounds.
 * cleanBuff_start merges overlapping entries and cleans each map layer's tileset buffer over every
 * merged area. cleanBuff_reset empties the buffer for reuse, and cleanBuff_free drops the arrays,
 * which are allocated again on the next append.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class cModule {
	
	/**
	 * Five parallel arrays share one slot index: X and Y hold the left and top corner, X2 and Y2
	 * the right and bottom corner, and IsClean marks whether the slot is still to be cleaned after
	 * merging.
	 */
	private static int[] s_cleanBuffX;
	private static int[] s_cleanBuffY;
	private static int[] s_cleanBuffX2;
	private static int[] s_cleanBuffY2;
	/**
	 * Number of slots filled, from 0 up to TILE_CLEAN_BUFF_LENGHT; only slots below it are read.
	 */
	public static int s_cleanBuffCount;
	private static boolean[] s_cleanBuffIsClean;
	/**
	 * Capacity of the rectangle buffer; rectangles appended once it is full are dropped without
	 * notice.
	 */
	public static final int TILE_CLEAN_BUFF_LENGHT = 50;

	
	public static final InputStream GetResourceAsStream(Class v, String name)
    {
		return Utils.getResourceAsStream(name);
    }
	
    /**
     * True when any bit of flag is set in flagset, so a multi-bit flag also matches on a partial
     * overlap.
     */
    public static boolean Util_HasFlag(int flagset, int flag)
    {
        return (flagset & flag) != 0;
    }
    
    /**
     * Returns a copy longer by incAmount, with the old values first and the new slots zero. A null
     * array yields a fresh zeroed array. An incAmount of zero or less returns arr itself, which
     * may be null.
     */
    public static int[] Util_IncreaseIntArrSize(int arr[], int incAmount)
    {
        if(incAmount > 0)
        {
            if(arr == null)
            {
                arr = new int[incAmount];
            } else
            {
                int nArr[] = new int[arr.length + incAmount];
                for(int i = 0; i < arr.length; i++)
                    nArr[i] = arr[i];

                arr = nArr;
            }
        }
        return arr;
    }
    
    /**
     * Grows the array like the int version but does not check incAmount, so it always allocates; a
     * null array gives exactly incAmount zeros.
     */
    public static long[] Util_IncreaseLongArrSize(long arr[], int incAmount)
    {
        if(arr == null)
        {
            long nArr[] = new long[incAmount];
            return nArr;
        }
        long nArr[] = new long[arr.length + incAmount];
        for(int i = 0; i < arr.length; i++)
            nArr[i] = arr[i];

        return nArr;
    }
    
    /**
     * New slots are null, and a null input yields incAmount null entries.
     */
    public static String[] Util_IncreaseStrArrSize(String arr[], int incAmount)
    {
        if(arr == null)
        {
            String nArr[] = new String[incAmount];
            return nArr;
        }
        String nArr[] = new String[arr.length + incAmount];
        for(int i = 0; i < arr.length; i++)
            nArr[i] = arr[i];

        return nArr;
    }

    /**
     * Shuffles in place with as many random pair swaps as the array has elements, using
     * GLLib.Math_Rand for both positions; an empty array is left unchanged.
     */
    public static void Util_Mess_Array(int a[])
    {
        int count = a.length;
        for(; count > 0; count--)
        {
            int n = GLLib.Math_Rand(0, a.length);
            int m = GLLib.Math_Rand(0, a.length);
            int temp = a[n];
            a[n] = a[m];
            a[m] = temp;
        }

    }

    /**
     * A null array is ignored instead of causing a failure.
     */
    public static void Util_SetArrayValue(int a[], int val)
    {
        if(a != null)
        {
            for(int i = 0; i < a.length; i++)
                a[i] = val;

        }
    }
    
    public static void Util_SetArrayValue(long a[], long val)
    {
        if(a != null)
        {
            for(int i = 0; i < a.length; i++)
                a[i] = val;

        }
    }
    
    public static void Util_SetArrayValue(boolean a[], boolean val)
    {
        if(a != null)
        {
            for(int i = 0; i < a.length; i++)
                a[i] = val;

        }
    }

    /**
     * Searches every row. items must not be null here, because its length is read before the
     * overload's null check; an empty items gives -1.
     */
    public static int Util_getArrayIndex(int items[][], int index, int data)
    {
        return Util_getArrayIndex(items, 0, items.length - 1, index, data);
    }

    /**
     * Linear search over rows fromIndex to toIndex inclusive for the first row whose column index
     * equals data. Null rows are skipped, and -1 means no match or null items.
     */
    public static int Util_getArrayIndex(int items[][], int fromIndex, int toIndex, int index, int data)
    {
        if(items != null)
        {
            for(int i = fromIndex; i <= toIndex; i++)
                if(items[i] != null && items[i][index] == data)
                    return i;

        }
        return -1;
    }
    
    /**
     * Counts the whole intervals that have elapsed, so 2500 and 1000 give 2; a zero or negative
     * interval gives 0 instead of dividing.
     */
    public static long Util_getTimeIntervalIndex(long elapsedTime, long interval)
    {
        if(interval > 0L)
            return elapsedTime / interval;
        else
            return 0L;
    }
    
    /**
     * Removes the inclusive range fromIndex..toIndex and returns a new, shorter array; a range
     * running from index 0 to the end returns null. Example: for length 5 and range 1..2, count is
     * 2 and the length-3 result holds arr[0], arr[3] and arr[4].
     */
    public static int[] Util_removeArrayElem(int arr[], int fromIndex, int toIndex)
    {
        if(arr == null || fromIndex == 0 && toIndex >= arr.length - 1)
            return null;
        int count = toIndex - fromIndex + 1;
        int nArr[] = new int[arr.length - count];
        if(fromIndex > 0)
            System.arraycopy(arr, 0, nArr, 0, fromIndex);
        // Moves the tail after toIndex down to fromIndex; (arr.length - 1) - toIndex is the number
        // of elements past the range.
        if(toIndex < arr.length - 1)
            System.arraycopy(arr, toIndex + 1, nArr, fromIndex, (arr.length - 1) - toIndex);
        return nArr;
    }
    
    /**
     * Same range removal as the int version, for long arrays.
     */
    public static long[] Util_removeArrayElem(long arr[], int fromIndex, int toIndex)
    {
        if(arr == null || fromIndex == 0 && toIndex >= arr.length - 1)
            return null;
        int count = toIndex - fromIndex + 1;
        long nArr[] = new long[arr.length - count];
        if(fromIndex > 0)
            System.arraycopy(arr, 0, nArr, 0, fromIndex);
        if(toIndex < arr.length - 1)
            System.arraycopy(arr, toIndex + 1, nArr, fromIndex, (arr.length - 1) - toIndex);
        return nArr;
    }
    
    
    
    /**
     * Records the screen rectangle covered by the actor's current frame. The sprite's frame offset
     * is added to the actor position to give x1,y1, and x2,y2 add the frame width and height to
     * that. Example: an actor at 100,50 with frame min 10,-20 and size 30x40 gives 110,30 to
     * 140,70.
     */
    public static void cleanBuffAcotr(cActor cleanedActor)
    {
        ASprite actorSprite = cleanedActor.getSprite();
        if(actorSprite != null)
        {
            int frameID = cleanedActor.m_frameID;
            // A frame id of -1, or any other negative id, records nothing.
            if(frameID != -1)
            {
                int drawX = cleanedActor.m_x;
                int drawY = cleanedActor.m_y;
                if(actorSprite != null && frameID >= 0)
                {
                    int x1 = drawX + actorSprite.GetFrameMinX(frameID);
                    int y1 = drawY + actorSprite.GetFrameMinY(frameID);
                    int x2 = x1 + actorSprite.GetFrameWidth(frameID);
                    int y2 = y1 + actorSprite.GetFrameHeight(frameID);
                    // When zoom is on, each corner is mapped through cGame.Zoom_getModifiedCoord,
                    // so the stored rectangle uses the mapped coordinates.
                    if(cGame.s_zoom_isOn)
                    {
                        x1 = cGame.Zoom_getModifiedCoord(x1);
                        y1 = cGame.Zoom_getModifiedCoord(y1);
                        x2 = cGame.Zoom_getModifiedCoord(x2);
                        y2 = cGame.Zoom_getModifiedCoord(y2);
                    }
                    // The arrays are allocated on first use, and again after cleanBuff_free.
                    if(s_cleanBuffIsClean == null)
                        cleanBuff_init();
                    if(s_cleanBuffCount < TILE_CLEAN_BUFF_LENGHT)
                    {
                        s_cleanBuffX[s_cleanBuffCount] = x1;
                        s_cleanBuffY[s_cleanBuffCount] = y1;
                        s_cleanBuffX2[s_cleanBuffCount] = x2;
                        s_cleanBuffY2[s_cleanBuffCount] = y2;
                        s_cleanBuffIsClean[s_cleanBuffCount++] = true;
                    }
                }
            }
        }
    }
    
    public static void cleanBuff_free()
    {
    	s_cleanBuffX = null;
        s_cleanBuffY = null;
        s_cleanBuffX2 = null;
        s_cleanBuffY2 = null;
        s_cleanBuffIsClean = null;
        s_cleanBuffCount = 0;
    }
    
    /**
     * Allocates fresh zeroed arrays and empties the buffer, dropping any pending rectangles.
     */
    public static void cleanBuff_init()
    {
    	 s_cleanBuffX = new int[TILE_CLEAN_BUFF_LENGHT];
    	    s_cleanBuffY = new int[TILE_CLEAN_BUFF_LENGHT];
    	    s_cleanBuffX2 = new int[TILE_CLEAN_BUFF_LENGHT];
    	    s_cleanBuffY2 = new int[TILE_CLEAN_BUFF_LENGHT];
    	    s_cleanBuffIsClean = new boolean[TILE_CLEAN_BUFF_LENGHT];
    	    s_cleanBuffCount = 0;
    }
    
    /**
     * Empties the buffer but keeps the arrays; old slot contents are overwritten by later appends.
     */
    public static void cleanBuff_reset()
    {
    	  s_cleanBuffCount = 0;
    }
    
    /**
     * Cleans every map layer's tileset over each merged rectangle. The count is not cleared here,
     * so entries stay until cleanBuff_reset.
     */
    public static void cleanBuff_start()
    {
    	try{
            for(int i = 0; i < s_cleanBuffCount; i++)
            {
                if(s_cleanBuffIsClean[i])
                {
                    int X1 = s_cleanBuffX[i];
                    int Y1 = s_cleanBuffY[i];
                    int X2 = s_cleanBuffX2[i];
                    int Y2 = s_cleanBuffY2[i];
                    // merge every later rectangle that overlaps this one
                    for(int j = i + 1; j < s_cleanBuffCount; j++)
                        if(s_cleanBuffIsClean[j])
                        {
                            int X1_ = s_cleanBuffX[j];
                            int Y1_ = s_cleanBuffY[j];
                            int X2_ = s_cleanBuffX2[j];
                            int Y2_ = s_cleanBuffY2[j];
                            // Rectangle i grows with each neighbour it absorbs, and the grown
                            // bounds are tested against the entries that follow; an entry tested
                            // before i grew is not tested again. Example: 0,0,10,10 and 5,5,20,20
                            // merge into 0,0,20,20, and the second entry is switched off.
                            if(cGame.Math_RectIntersect(X1, Y1, X2, Y2, X1_, Y1_, X2_, Y2_))
                            {
                                if(X1_ < X1)
                                    X1 = X1_;
                                if(Y1_ < Y1)
                                    Y1 = Y1_;
                                if(X2_ > X2)
                                    X2 = X2_;
                                if(Y2_ > Y2)
                                    Y2 = Y2_;
                                // The absorbed entry is switched off so that the outer loop skips
                                // it.
                                s_cleanBuffIsClean[j] = false;
                            }
                        }
                    // Empty or inverted rectangles are not passed to the tileset.
                    if(X2 <= X1 || Y2 <= Y1)
                        continue;
                    // The width and height passed on are X2 - X1 and Y2 - Y1.
                    for(int L = 0; L < cGame.s_mapLayerCnt; L++)
                        GLLibPlayer.Tileset_CleanBuffer(L, X1, Y1, X2 - X1, Y2 - Y1);
                }
           
            }
        }
        catch(Exception e){
        	// Any exception stops the remaining work and is only recorded in cGame.errorString; it
        	// is not rethrown.
        	cGame.errorString="draw1016:";
        }
    }
    
}
