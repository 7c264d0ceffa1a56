/*
 * Defines the column and table names shared with DataSource and creates the single User table in
 * database "Nexum" at version 1. The autoincrement id column gives insertion order, which
 * fetchLastInsertedRecord relies on. On any version change onUpgrade drops the table and recreates
 * it, discarding every stored row.
 */
package com.global.synage.nexum.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqLiteHelper extends SQLiteOpenHelper
{
    public static String id = "id";

    public static String userId = "iduser";
    public static String userName = "name";
    public static String userPwd = "password";
    public static String userMobile = "mobile";
    public static String userEmail = "email";
public static  String dtName="User";
public static String dbName="Nexum";
    /**
     * iduser is the only NOT NULL column; a user without an id cannot be inserted.
     */
    private static String createQuery = "create table " + dtName + "(" + id +" integer primary key autoincrement, "+ userId +" text Not Null , " + userName+" text , " + userPwd+" text , "+ userMobile +" text , "+ userEmail +" text )";

public SqLiteHelper(Context context) {
	super(context,dbName, null, 1);
}

@Override
public void onCreate(SQLiteDatabase db)
{
	db.execSQL(createQuery);

}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
{
	
	db.execSQL("Drop table if exists "+dtName );
	onCreate(db);

}

}
