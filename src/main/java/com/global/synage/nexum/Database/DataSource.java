/*
 * Wraps the SQLite user table behind insert and lookup methods. open must be called before any
 * query, because every method uses the db field it sets, and close releases both the helper and
 * the database. Lookups read the first cursor row and treat an exception, as on an empty result,
 * as "not found".
 */
package com.global.synage.nexum.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.global.synage.nexum.Model.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataSource
{
SQLiteDatabase db;
    SqLiteHelper helper;
	public DataSource(Context context)
	{
        helper=new SqLiteHelper(context);
	}
/**
 * Must run before insertRecord or any fetch method, since they all use db.
 */
public void open()
{
	db=helper.getWritableDatabase();
}
public void close()
{
	helper.close();
	db.close();
}
	public long insertRecord(User user)
	{
		ContentValues values=new ContentValues();
		values.put(SqLiteHelper.userId,user.getId() );
		values.put(SqLiteHelper.userName,user.getName() );
        values.put(SqLiteHelper.userPwd, user.getPassword());

        values.put(SqLiteHelper.userMobile, user.getMobile());
        values.put(SqLiteHelper.userEmail, user.getEmail());
		long id=0;
	try
	{
	// An empty nullColumnHack is passed; failures give -1, either from insert itself or from the
	// catch below.
	id=  db.insert(SqLiteHelper.dtName, "", values);
	}
	catch (Exception e) {
        id = -1;
		e.printStackTrace();
	}
return id;
	}


	public User fetchLastInsertedRecord() {
		// The autoincrement id grows with each insert, so sorting it descending with LIMIT 1
		// yields the most recent row.
		String selectQuery = "Select * from " + SqLiteHelper.dtName+" ORDER BY "+SqLiteHelper.id+" DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        User vo = new User();
        try {
            // Only id, name and email are filled; password and mobile stay unset. On an empty
            // cursor getString throws and null is returned.
            vo.setId(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userId)));
            vo.setName(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userName)));
            vo.setEmail(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userEmail)));

        } catch (Exception e) {
            e.printStackTrace();
            vo=null;
        }
        cursor.close();
        return vo;
    }


    /**
     * Returns 1 when the table has at least one row and 0 when it is empty; it never counts beyond
     * one.
     */
    public int fetchRecords()
    {
    String selectQuery = "Select * from " + SqLiteHelper.dtName;
    Cursor cursor = db.rawQuery(selectQuery, null);
    cursor.moveToFirst();
    int count = 0;
    User vo = new User();
   try
    {
        vo.setId(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userId)));
        vo.setName(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userName)));
        vo.setEmail(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userEmail)));
        count = 1;
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    cursor.close();
return count;
}


    public User fetchSingleRecord(String phone, String pwd)
	{
		StringBuffer password = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(pwd.getBytes());

			byte byteData[] = md.digest();

			//convert the bytes to hex format
			password = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two, giving
				// zero padding. For example, byte 0x0a gives 266, then "10a", then "0a".
				password.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Values are bound through placeholders; a row matches only if its password column holds
		// the same lowercase hex MD5 text.
		String selectQuery="Select * from "+SqLiteHelper.dtName +" where "+SqLiteHelper.userMobile +" = ?"+" and "+SqLiteHelper.userPwd+" = ?";


		Cursor cursor=db.rawQuery(selectQuery, new String[]{String.valueOf(phone), password.toString()});

		cursor.moveToFirst();

		User vo=new User();
		try
		{
			vo.setId(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userId)));
			vo.setName(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userName)));
            vo.setEmail(cursor.getString(cursor.getColumnIndex(SqLiteHelper.userEmail)));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
vo=null;
		}
		cursor.close();
		return vo;	
	}
		
	}
