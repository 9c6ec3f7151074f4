/*
 * Stores camera entries and a parameter record in a local SQLite database, and defines the SQL for
 * its two tables. The constructor opens one writable connection kept in db. The query and count
 * methods use it until close() is called. The static insert, update and delete helpers each open
 * their own connection per call and close it in finally. decode undoes the steps of encode in
 * reverse order.
 */
package com.velvalia.app07;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CameraDao
{	
	// create table -- 摄像机信息表	
	public static  String createCamerasSql = "CREATE TABLE TabCameras("
			  +"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			  +"cam_name\tVARCHAR(30) NULL, "
			  +"dev_id1\tVARCHAR(30) NULL, "
			  +"dev_id2\tVARCHAR(10) NULL, "
			  +"dev_id3  \tVARCHAR(10) NULL, "
			  +"view_pwd \tVARCHAR(30) NULL, "
			  +"dev_id\t\tVARCHAR(30) NULL, "
			  +"snapshot\tBLOB, "
			  +"reserv1\tVARCHAR(30) NULL, "
			  +"reserv2 \tVARCHAR(50) NULL, "
			  +"reserv3 \tNUMERIC DEFAULT 0,"
			  +"reserv4 \tNUMERIC DEFAULT 0);";
	 
	/**
	 * Adds one row setting only cam_name; the other columns are NULL except reserv3 and reserv4,
	 * which get 0.
	 */
	public static  String insertCameraSql = "insert into TabCameras(cam_name) values('');";
	public static String dropCamerasSql = "drop table if EXISTS TabCameras;";
	
	/**
	 * Holds the PIN parameter, which queryParas reads back and getParaCount counts.
	 */
	public static  String createParaSql = "CREATE TABLE TabPara("
			  +"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			  +"pin_code\tVARCHAR(30) NULL, "
			  +"reserv1\tVARCHAR(30) NULL, "
			  +"reserv2 \tVARCHAR(50) NULL, "
			  +"reserv3 \tNUMERIC DEFAULT 0,"
			  +"reserv4 \tNUMERIC DEFAULT 0);";
	public static  String insertParaSql = "insert into TabPara(pin_code) values('');";
	public static  String dropParaSql = "drop table if EXISTS TabPara;";
	
	
	/**
	 * The constructor opens this connection, and the instance query and count methods share it;
	 * Cursors taken from it are usable only while it stays open.
	 */
	protected SQLiteDatabase db;
	
	private Context mContext = null;
	
	public CameraDao(Context context) 
	{		
		mContext = context;
		
		CameraDbHelper dbHelper = new CameraDbHelper(context);
		// Opening runs CameraDbHelper.onCreate or onUpgrade first when the database file is new or
		// older.
		db = dbHelper.getWritableDatabase();
	}

    /**
     * Returns the new row's _id, or -1 when the insert fails; the catch only rethrows, and finally
     * closes this call's connection without touching the field db.
     */
    public static long insertRow(Context context, String table, ContentValues values){
        SQLiteDatabase dB = null;
         
        try{            
            CameraDbHelper dbHelper = new CameraDbHelper(context);         
            dB = dbHelper.getWritableDatabase();
            // Inserting Row
            return dB.insert(table, null, values);
        }
        catch(Exception e){
            throw e;
        }
        finally{
            if(dB != null)  dB.close();
        }
    }
    
    /**
     * Matches on the primary key, so the returned count of changed rows is 0 or 1; for _id 5 the
     * placeholder binds "5".
     */
    public static long updateRow(Context context, String table, ContentValues values, int _id){
        SQLiteDatabase dB = null;
        Integer memberID;
         
        try{            
            String where = " _id = ?";
             
            CameraDbHelper dbHelper = new CameraDbHelper(context);             
            dB = dbHelper.getWritableDatabase();
            // Updating Row
            memberID = dB.update(table, values, where, new String[] { String.valueOf(_id) });
        }
        catch(Exception e){
            throw e;
        }
        finally{
            if(dB != null)  dB.close();
        }
        return memberID;
    }
    
    /**
     * An id with no matching row deletes nothing and raises no error, since the returned count is
     * ignored.
     */
    public static void deleteCamera(Context context, int _id)
    {
    	SQLiteDatabase dB = null;
         
        try
        {   
            String where = " _id = ?";
            CameraDbHelper dbHelper = new CameraDbHelper(context); 
            dB = dbHelper.getWritableDatabase();
            // deleting Row
            dB.delete("TabCameras", where, new String[] { String.valueOf(_id) });
        }
        catch(Exception e){
            throw e;
        }
        finally{
            if(dB != null)  dB.close();
        }
    }     
    
    // Base64-encodes the string and reverses the result
    public static String encode(String s) 
    {	
		// An empty input returns an empty string before any Base64 step.
		if (s.length() == 0)
			return "";	
		
		// Here getBytes, and new String in decode, use the platform default charset.
		String base64 = Base64.encode(s.getBytes());
		StringBuffer reversed = new StringBuffer(base64);
		reversed.reverse();
		return reversed.toString();
	}
    
    // Reverses the string back and Base64-decodes it
    public static String decode(String reversed) 
    {	
		if (reversed.length() == 0)
			return "";	

		StringBuffer encoded = new StringBuffer(reversed); 
		encoded.reverse();
		byte[] input = encoded.toString().getBytes();
		// The reversal comes first because it restores the order encode had before reversing its
		// output.
		byte[] output = Base64.decode(input, 0, input.length);
		
		return new String(output);
	}         
	
	public int getCameraCount()
    {     
         int camCount = 0, j = 0;
         
         try 
         {   
        	 // Counts by fetching every row and reading the Cursor size; for example, three stored
        	 // cameras give 3 and an empty table gives 0.
        	 Cursor cursor = db.query("TabCameras", new String[]{"_id", "cam_name"}, null, null, null, null, null);
 			
        	if(cursor != null )
        	{ 
        		j = cursor.getCount();   
        		if (j >= 1)
        		{
        		 	camCount = j;
        		}
        		cursor.close();
        	} 	
        	 
         } catch (Exception e) {
             throw e;
         }
         
         return camCount;        
    }   
	
	/**
	 * Returns an open Cursor ordered by ascending _id, which the caller must close; it leaves out
	 * dev_id, reserv2, reserv3 and reserv4.
	 */
	public Cursor queryCameras()
    {     
         try 
         {
             return db.query("TabCameras",
           		new String[] {"_id",
        		    		  "cam_name",
        		    		  "dev_id1",
        		    		  "dev_id2",
        		    		  "dev_id3",	
        		    		  "view_pwd",        		    		  
        		    		  "snapshot",
        		    		  "reserv1"
             		}, 
             null, null, null, null, "_id ASC");
         } catch (Exception e) {
             throw e;
         }          
    } 
	
	public Cursor queryParas()
    {     
         try 
         {
             return db.query("TabPara",
           		new String[] {"_id",
        		    		  "pin_code",
        		    		  "reserv1"
             		}, 
             null, null, null, null, "_id ASC");
         } catch (Exception e) {
             throw e;
         }          
    } 
	
	/**
	 * Works like getCameraCount, applied to TabPara.
	 */
	public int getParaCount()
    {     
         int ParaCount = 0, j = 0;
         
         try 
         {   
        	 Cursor cursor = db.query("TabPara", new String[]{"_id", "pin_code", "reserv1"}, null, null, null, null, null);
 			
        	if(cursor != null )
        	{ 
        		j = cursor.getCount();   
        		if (j >= 1)
        		{
        			ParaCount = j;
        		}
        		cursor.close();
        	} 	
        	 
         } catch (Exception e) {
             throw e;
         }
         
         return ParaCount;        
    }   
	
	/**
	 * After this call, the instance methods and the Cursors they returned stop working; the static
	 * helpers still work because they open their own connections.
	 */
	public void close() 
	{
		if(db != null)
		db.close();
	}
}
