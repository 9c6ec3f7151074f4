/*
 * Creates and versions the CameraDB1 database at version 4, building both tables from CameraDao's
 * SQL strings.
 */
package com.velvalia.app07;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CameraDbHelper extends SQLiteOpenHelper 
{
	
	 private Context context;
	
     public CameraDbHelper(Context mContext) {
         super(mContext, "CameraDB1", null, 4);
         context = mContext;
     }

	 @Override
     public void onCreate(SQLiteDatabase db) {
         try {
             db.execSQL(CameraDao.createCamerasSql);
             db.execSQL(CameraDao.createParaSql);
         } catch (Exception ex) {
         }
     }

     @Override
     public void onUpgrade(SQLiteDatabase db, int versionOld, int versionNew) {
        
        db.execSQL(CameraDao.dropCamerasSql); 
        db.execSQL(CameraDao.dropParaSql);
        onCreate(db);
     }
}
