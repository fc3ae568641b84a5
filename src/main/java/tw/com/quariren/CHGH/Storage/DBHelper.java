/*
 * Keeps the app's local SQLite data: favourite doctors and items, saved patient accounts, clinic
 * call notifications, adverse drug reaction records, drug pictures, prescribed drug usage records
 * and medication reminders. A single helper instance owns one writable connection, opened in
 * getInstance, and every query method runs on that shared connection; after closeDB, the next
 * getInstance opens a fresh one. Most insert methods first look up a key and insert only when
 * nothing matches. The drug usage insert instead replaces an existing record when the new
 * prescription ends later. Readers turn cursor rows into adapter item objects by column position,
 * so table column order and constructor argument order must stay in step.
 */
package tw.com.quariren.CHGH.Storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import tw.com.quariren.CHGH.AdapterItem.AccountItem;
import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.AdapterItem.FavItem;
import tw.com.quariren.CHGH.AdapterItem.FavoriteItem;
import tw.com.quariren.CHGH.AdapterItem.NotifyItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresADRItem;
import tw.com.quariren.CHGH.Util;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Shared instance, null until the first getInstance call and reset to null by closeDB.
	 */
	private static DBHelper instance = null;
	/**
	 * Opened once in getInstance and used by every method below; it stays open until closeDB.
	 */
	private SQLiteDatabase db;

	private DBHelper(Context context) {
		super(context, DB.DB_NAME, null, DB.DB_VERSION);
	}
	
	public static synchronized DBHelper getInstance(Context context){
		if(instance==null){
			instance = new DBHelper(context);
            // Opening the writable database runs onCreate on a new file, or onUpgrade when
            // DB.DB_VERSION is higher than the stored version, before any query runs.
            instance.db = instance.getWritableDatabase();
		}
		return instance;
	}
	
	public static synchronized void closeDB(){
		// The instance is dropped after closing, so the next getInstance call opens a new
		// connection.
		if(instance!=null && instance.db!=null) instance.db.close();
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table uses IF NOT EXISTS so onCreate can run again from onUpgrade without failing;
		// a table that already exists keeps its old columns because the whole CREATE is skipped.
		String sql1 = "CREATE TABLE IF NOT EXISTS Doctor( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"doctorId VARCHAR(50), " +
				"doctorName VARCHAR(50), " +
				"doctorDesc VARCHAR(500) " +
				");";
		db.execSQL(sql1);
		String sql2 = "CREATE TABLE IF NOT EXISTS Notify( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"date TEXT, " +
				"session VARCHAR(1), " +
				"dept VARCHAR(50), " +
				"doctor VARCHAR(50), " +
				"room_num VARCHAR(3), " +
				"reg_num VARCHAR(5), " +
				"before_num VARCHAR(5) " +
				");";
		db.execSQL(sql2);
		// ADR is created without citizen_id; the ALTER at the end of onCreate adds it, so new and
		// upgraded databases end up with the same ADR columns.
		String sql3 = "CREATE TABLE IF NOT EXISTS ADR( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"patient_id VARCHAR(10), " +
				"patient_name VARCHAR(50), " +
				"date VARCHAR(20), " +
				"drug_name VARCHAR(50), " +
				"chinese_control_drug_name VARCHAR(50), " +
				"drug_id VARCHAR(10), " +
				"adr_desc TEXT, " +
				"drug_generic_name VARCHAR(50) " +
				");";
		db.execSQL(sql3);

        String sql4 = "CREATE TABLE IF NOT EXISTS DrugPic( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "drug_id VARCHAR(10), " +
                "drug_blob BLOB " +
                ");";
        db.execSQL(sql4);

        // The methods below identify a row by charge_code, times_qty and sig_new together;
        // visit_date holds yyyyMMdd text and medication_days a day count as text, which
        // insertDrugUsageRecord parses.
        String sql5 = "CREATE TABLE IF NOT EXISTS DrugUsageRecord( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "citizen_id VARCHAR(20), " +
                "encounter_num VARCHAR(40), " +
                "visit_date CHAR(8), " +
                "medication_days CHAR(2), " +
                "charge_code VARCHAR(12), " +
                "drug_name VARCHAR(40), " +
                "drug_chinese_name VARCHAR(50), " +
                "drug_strength VARCHAR(20), " +
                "times_qty VARCHAR(8), " +
                "drug_form VARCHAR(5), " +
                "sig_new VARCHAR(7), " +
                "sig_desc VARCHAR(30), " +
                "daily_use CHAR(1), " +
				"app_sig VARCHAR(50), " +
				"app_sig1 VARCHAR(50), " +
				"app_sig2 VARCHAR(50), " +
				"app_sig3 VARCHAR(50), " +
				"app_sig4 VARCHAR(50), " +
				"enable_notification SMALLINT " +
                ");";
        db.execSQL(sql5);

        // planned_datetime and actual_datetime hold epoch milliseconds; actual_datetime stays NULL
        // until a positive value is stored.
        String sql6 = "CREATE TABLE IF NOT EXISTS DrugNotification( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "citizen_id VARCHAR(20), " +
                "encounter_num VARCHAR(40), " +
                "charge_code VARCHAR(12), " +
                "drug_name VARCHAR(40), " +
                "drug_chinese_name VARCHAR(50), " +
                "drug_strength VARCHAR(20), " +
                "times_qty VARCHAR(8), " +
                "drug_form VARCHAR(5), " +
                "sig_new VARCHAR(7), " +
                "sig_desc VARCHAR(30), " +
				"daily_use CHAR(1), " +
                "planned_datetime INTEGER, " +
                "actual_datetime INTEGER, " +
                "my_app_sig VARCHAR(50), " +
                "usage_status SMALLINT " +
                ");";
        db.execSQL(sql6);

        String sql8 = "CREATE TABLE IF NOT EXISTS FAV_ITEM( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ITEM_ID VARCHAR(50), " +
                "ITEM_NAME VARCHAR(50), " +
                "ITEM_TYPE VARCHAR(50), " +
                "ITEM_DESC VARCHAR(500) " +
                ");";
        db.execSQL(sql8);

        // The account methods key rows by CID, and queryAllAccount reads columns by position, so
        // this column order is relied on.
        String sql9 = "CREATE TABLE IF NOT EXISTS PATIENT( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "NAME VARCHAR(100), " +
                "CID VARCHAR(20), " +
                "PID VARCHAR(20), " +
                "BIRTHDAY VARCHAR(50) " +
                ");";
        db.execSQL(sql9);

		//  add citizen_id column to ADR (fails if the column already exists)
		try{
			String sql7 = "ALTER TABLE ADR ADD COLUMN citizen_id VARCHAR(20) ";
			db.execSQL(sql7);
		} catch(Exception e){
			// On every run after the column was added the ALTER fails because citizen_id exists;
			// that failure is expected and only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade just reruns onCreate, so it only adds missing tables and the ADR column; no
		// existing table is dropped and no stored row is changed.
		this.onCreate(db);
	}
	
	// 取得所有最愛醫師
	public List<FavoriteItem> getDoctors() {
		List<FavoriteItem> doctors = new ArrayList<FavoriteItem>();
		String[] columns = { "doctorId", "doctorName", "doctorDesc" };
		// No ORDER BY is given, so the list follows whatever order SQLite returns.
		Cursor cursor = db.query("Doctor", columns, null, null, null, null, null);
		while (cursor.moveToNext()) {
			FavoriteItem item = new FavoriteItem(cursor.getString(0), cursor.getString(1), cursor.getString(2));			
			doctors.add(item);			
		}
		cursor.close();
		return doctors;
	}
	
	// 判斷是否已有此醫師
	public boolean isDoctorIdExists(String doctorId) {
		boolean isExists = false;

		String sql = "SELECT * FROM Doctor WHERE doctorId=?";

		// String.valueOf on a null String gives the text "null", so a null id here and in the
		// other lookups searches for that literal instead of throwing.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(doctorId)});
		if (cursor.getCount() > 0) {
			isExists = true;
		} 
		cursor.close();
		return isExists;
	}
	// 加入最愛醫師
	public void insertDoctor(String doctorId,String doctorName,String doctorDesc) {
		String sql = "SELECT * FROM Doctor WHERE doctorId=?";

		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(doctorId)});
		// Inserting only when no row has this doctorId keeps ids unique; calling again with a new
		// name or description leaves the stored row unchanged.
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("doctorId", doctorId);
			values.put("doctorName", doctorName);
			values.put("doctorDesc", doctorDesc);
			db.insert("Doctor", null, values);
		}
		cursor.close();
	}	
	// 刪除最愛醫師
	public void deleteDoctor(String doctorId) {
		String sql = "DELETE FROM Doctor WHERE doctorId=?";
		// Removes every row with this id, and does nothing if there is none.
		db.execSQL(sql, new Object[]{String.valueOf(doctorId)});
	}


    // 判斷是否已有此向藥品資訊
    public boolean isFavItemExists(String itemId) {
        boolean isExists = false;

        String sql = "SELECT * FROM FAV_ITEM WHERE ITEM_ID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(itemId)});
        if (cursor.getCount() > 0) {
            isExists = true;
        }
        cursor.close();
        return isExists;
    }
    // 加入向藥品資訊
    public void insertFavItem(String itemId,String itemName,String itemType,String itemDesc) {
        String sql = "SELECT * FROM FAV_ITEM WHERE ITEM_ID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(itemId)});
        // Same check-then-insert as insertDoctor: an existing ITEM_ID keeps its old name, type and
        // description.
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("ITEM_ID", itemId);
            values.put("ITEM_NAME", itemName);
            values.put("ITEM_TYPE", itemType);
            values.put("ITEM_DESC", itemDesc);
            db.insert("FAV_ITEM", null, values);
        }
        cursor.close();
    }
    // 刪除向藥品資訊
    public void deleteFavItem(String itemId) {
        String sql = "DELETE FROM FAV_ITEM WHERE ITEM_ID=?";
        db.execSQL(sql, new Object[]{String.valueOf(itemId)});
    }


    public List<FavItem> queryAllFavItems() {
        List<FavItem> resultList = new ArrayList<FavItem>();

        String sql = "SELECT * FROM FAV_ITEM";
        Cursor cursor = db.rawQuery(sql, null);

        // Positions follow the FAV_ITEM column order: 0 is _id, then ITEM_ID, ITEM_NAME, ITEM_TYPE
        // and ITEM_DESC.
        while (cursor.moveToNext()) { // 如果資料表不為空
            FavItem item = new FavItem();
            item.setId(cursor.getString(0));
            item.setItemId(cursor.getString(1));
            item.setItemName(cursor.getString(2));
            item.setItemType(cursor.getString(3));
            item.setItemDesc(cursor.getString(4));
            resultList.add(item);
        }
        cursor.close();
        return resultList;
    }

    public boolean isAccountExists(String cid) {
        boolean isExists = false;

        String sql = "SELECT * FROM PATIENT WHERE CID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(cid)});
        if (cursor.getCount() > 0) {
            isExists = true;
        }
        cursor.close();
        return isExists;
    }

    public void insertAccount(String name, String cid, String pid, String birthday) {
        String sql = "SELECT * FROM PATIENT WHERE CID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(cid)});
        // An existing CID is never overwritten here; updateAccount changes stored details.
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("NAME", name);
            values.put("CID", cid);
            values.put("PID", pid);
            values.put("BIRTHDAY", birthday);

            db.insert("PATIENT", null, values);
        }
        cursor.close();
    }

    public void updateAccount(String name, String cid, String pid, String birthday) {
        String sql = "SELECT * FROM PATIENT WHERE CID=?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(cid)});
        // Updates only when exactly one row has this CID, so with no match or with duplicate rows
        // nothing changes; CID itself is never rewritten.
        if (cursor.getCount() == 1) {
			ContentValues values = new ContentValues();
			values.put("NAME", name);
			values.put("PID", pid);
			values.put("BIRTHDAY", birthday);

			db.update("PATIENT", values, "CID=?", new String[]{cid});
        }
        cursor.close();
    }

    public void deleteAccount(String cid) {
        String sql = "DELETE FROM PATIENT WHERE CID=?";
        db.execSQL(sql, new Object[]{String.valueOf(cid)});
    }

	public List<AccountItem> queryAllAccount() {
		List<AccountItem> resultList = new ArrayList<AccountItem>();

		String sql = "SELECT * FROM PATIENT";
		Cursor cursor = db.rawQuery(sql, null);

		// Positions follow PATIENT's column order: 0 is _id, then NAME, CID, PID and BIRTHDAY.
		while (cursor.moveToNext()) { // 如果資料表不為空
			AccountItem item = new AccountItem();
			item.setId(cursor.getString(0));
			item.setName(cursor.getString(1));
			item.setCid(cursor.getString(2));
			item.setPid(cursor.getString(3));
			item.setBirthday(cursor.getString(4));

			resultList.add(item);
		}
		cursor.close();
		return resultList;
	}

	// 判斷是否已收過此通知，並新增一筆記錄
	public boolean insertNotification(String date, String session, String dept, String doctor, String room_num, String reg_num, String before_num) {
		String sql = "SELECT * FROM Notify WHERE date=? AND session=? AND room_num=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date), String.valueOf(session), String.valueOf(room_num)});
		// Taken before the insert below, so it reports whether an earlier row with the same date,
		// session and room_num existed.
		boolean isExists = cursor.getCount()!=0;
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("session", session);
		values.put("doctor", doctor);
		values.put("dept", dept);
		values.put("room_num", room_num);
		values.put("reg_num", reg_num);
		values.put("before_num", before_num);			
		// The row is inserted whether or not a match was found, so repeated calls add duplicate
		// rows and every later call returns true.
		db.insert("Notify", null, values);				
		cursor.close();
		return isExists;
	}	
	// 刪除今日的通知 (傳入的日期不使用)
	public void deleteNotification(String date, String session,String room_num) {
		// Builds today's date in yyyy-MM-dd with the default locale, the same pattern
		// getNotifications uses to keep rows.
		DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		Calendar cal = Calendar.getInstance();
		String now = sdFormat.format(cal.getTime());
		Log.w("date", date+" is ignored");
		// The caller's date is replaced, so only today's rows with this session and room_num can
		// be removed.
		date = now;		
		String sql = "DELETE FROM Notify WHERE date=? AND session=? AND room_num=?";
		db.execSQL(sql, new Object[]{String.valueOf(date), String.valueOf(session), String.valueOf(room_num)});
	}	
	
	// 取得今日通知
	public List<NotifyItem> getNotifications() {
		DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		String now = sdFormat.format(cal.getTime());
		// Before reading, every row whose date text is not exactly today's yyyy-MM-dd string is
		// deleted for good, so the list holds only today's entries; a date stored in any other
		// format is removed as well.
		String sql = "DELETE FROM Notify WHERE date!='" + now + "'";
		db.execSQL(sql);
		List<NotifyItem> notifies = new ArrayList<NotifyItem>();
		String[] columns = { "date", "session", "dept", "doctor", "room_num" , "reg_num", "before_num"};
		Cursor cursor = db.query("Notify", columns, null, null, null, null, null);
		while (cursor.moveToNext()) {
			NotifyItem item = new NotifyItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
			notifies.add(item);
		}
		cursor.close();
		return notifies;		
	}	

	// 記錄ADR資料
	public void insertADR(QueryPresADRItem item) {
		ContentValues values = new ContentValues();		
		values.put("patient_id", item.getPatientId());			
		values.put("patient_name", item.getPatientName());								
		values.put("date", item.getDate());										
		values.put("drug_name", item.getDrugName());												
		values.put("chinese_control_drug_name", item.getChineseControlDrugName());														
		values.put("drug_id", item.getDrugId());																	
		values.put("adr_desc", item.getAdrDesc());																			
		values.put("drug_generic_name", item.getDrugGenericName());	
		// This column exists only because of the ALTER TABLE in onCreate.
		values.put("citizen_id", item.getCitizenId());
		// There is no duplicate check, so saving the same reaction twice stores two rows.
		db.insert("ADR", null, values);				
	}		
	// 刪除指定patient_id的ADR資料
	public void deleteADRItem(String patient_id) {
		String sql = "DELETE FROM ADR WHERE patient_id=?";
		db.execSQL(sql, new Object[]{String.valueOf(patient_id)});
	}		
	// 取得ADR資料 (patient_id為空時取得全部)
	public List<QueryPresADRItem> getADRs(String patient_id) {
		List<QueryPresADRItem> items = new ArrayList<QueryPresADRItem>();
		String[] columns = { "patient_id", "patient_name", "date", "drug_name", "chinese_control_drug_name" , "drug_id", "adr_desc", "drug_generic_name","citizen_id"};
		Cursor cursor;
		// A null or empty patient_id means no filter, so every ADR row is returned.
		if(patient_id==null||patient_id.length()==0){
			cursor = db.query("ADR", columns, null, null, null, null, null);	
		} else{
			String selection = "patient_id=?";
			String[] selectionArgs = { patient_id };
			cursor = db.query("ADR", columns, selection, selectionArgs, null, null, null);		
		}
		
		while (cursor.moveToNext()) {
			QueryPresADRItem item = new QueryPresADRItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),cursor.getString(8));
			items.add(item);
		}		
		cursor.close();
		return items;				
	}	

    // 記錄藥品ID及藥品照片的二進位資料
    public void insertDrugPic(DrugPicItem item){
        String drug_id = item.getDrugId();
        byte [] drug_pic = item.getDrugPicByteArray();

        String sql = "SELECT * FROM DrugPic WHERE drug_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(drug_id)});
        // An existing picture for this drug_id is kept; to replace it, call deleteDrugPic first.
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("drug_id", drug_id);
            values.put("drug_blob", drug_pic);
            db.insert("DrugPic", null, values);
        }
        cursor.close();
    }
    // 刪除藥品照片資料(drug_id, drug_blob).
    public void deleteDrugPic(String drug_id) {
        String sql = "DELETE FROM DrugPic WHERE drug_id=?";
        db.execSQL(sql, new Object[]{String.valueOf(drug_id)});
    }

    // 取得藥品照片資料(drug_id, drug_blob).
    public DrugPicItem getDrugPic(String drug_id){
        DrugPicItem item;
        Cursor cursor;

        String[] columns = {"drug_id", "drug_blob"};

        // A null or empty drug_id queries the whole table, so the first stored picture, if any, is
        // returned.
        if (drug_id == null || drug_id.length() == 0) {
            cursor = db.query("DrugPic", columns, null, null, null, null, null);
        } else {
            String selection = "drug_id=?";
            String[] selectionArgs = {drug_id};
            cursor = db.query("DrugPic", columns, selection, selectionArgs, null, null, null);
        }

        // Only the first matching row is used, even if several share the drug_id.
        if(cursor.moveToNext()){
            item = new DrugPicItem(cursor.getString(0));
            item.setDrugPic(cursor.getBlob(1));
            cursor.close();
        } else {
            cursor.close();
            // When nothing matches, the item carries the requested id and setDrugPic is never
            // called.
            item = new DrugPicItem(drug_id);
        }

        return item;
    }

    // 判斷並且記錄某病患的某次用藥紀錄，發現劑量不同或者新開立天數較大時更換成新開立的紀錄; 若用藥資料已存在則忽略
	public boolean insertDrugUsageRecord(DrugUsageRecordItem du, boolean isCheckingDate){
		String citizenId = du.getCitizenId();
		String chargeCode = du.getChargeCode();
		String timesQty = du.getTimesQty();
		String sigNew = du.getSigNew();
		// The key is charge_code, times_qty and sig_new; citizen_id is not in the WHERE clause, so
		// matching rows are found across all patients.
		String sql = "SELECT " + "visit_date, medication_days" + " FROM DrugUsageRecord WHERE charge_code=?"
				+ " AND " + "times_qty" + "=?"
				+ " AND " + "sig_new" + "=?";
        ContentValues values = new ContentValues();
        values.put("citizen_id", citizenId);
        values.put("encounter_num", du.getEncounterNum());
        values.put("charge_code", chargeCode);
        values.put("visit_date", du.getVisitDate());
        values.put("medication_days", du.getMedicationDays());
        values.put("drug_name", du.getDrugName());
        values.put("drug_chinese_name", du.getDrugChineseName());
        values.put("drug_strength", du.getDrugStrength());
		values.put("times_qty", du.getTimesQty());
		values.put("drug_form", du.getDrugForm());
		values.put("sig_new", du.getSigNew());
		values.put("sig_desc", du.getSigDesc());
		values.put("daily_use", du.getDailyUse());
		values.put("app_sig", du.getAppSig());
		values.put("app_sig1", du.getAppSig1());
		values.put("app_sig2", du.getAppSig2());
		values.put("app_sig3", du.getAppSig3());
		values.put("app_sig4", du.getAppSig4());
		// New rows always start with reminders off; updateDrugUsageRecord is the method here that
		// writes a caller's flag.
		values.put("enable_notification", 0);

		boolean insertNew = false;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(chargeCode), String.valueOf(timesQty), String.valueOf(sigNew)});
        // With no row for this key, any empty-sig_new rows for the charge code are cleared, the
        // new row is inserted and true is returned.
        if (cursor.getCount() == 0) {
            // there is no record. Insert data into the table.

			//先清除sig_new為空的空藥紀錄
			deleteNominalDrugUsageRecord(du.getChargeCode());

			//再插入新的用藥紀錄
            db.insert("DrugUsageRecord", null, values);
            cursor.close();
            insertNew = true;
        } else {
            // there is record and check if replace or not
			if (isCheckingDate) {
				try {
					// When several rows share the key, only the first is checked.
					cursor.moveToFirst();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
					Date oldVisitDate = sdf.parse(cursor.getString(0));
					int oldMedicationDays = Integer.parseInt(cursor.getString(1));
					Calendar oldVisitDateCalendar = Calendar.getInstance();
					oldVisitDateCalendar.setTime(oldVisitDate);
					// The old end is the visit date at local midnight plus medication_days plus
					// one day. For example, a visit on day D with medication_days "07" ends at the
					// start of day D+8.
					oldVisitDateCalendar.add(Calendar.DATE, oldMedicationDays + 1);
					long oldEndTime = oldVisitDateCalendar.getTimeInMillis();

					// Compared in milliseconds with the end time the item computes itself;
					// replacing happens only when it is strictly later.
					long newEndTime = du.getEndTimeTS();

					//若新紀錄的結束日期較大則更新其它用藥資料
					if (newEndTime > oldEndTime) {
						// 刪除舊資料
						deleteDrugUsageRecord(du.getChargeCode(), du.getTimesQty(), du.getSigNew());

						//先清除sig_new為空的空藥紀錄
						deleteNominalDrugUsageRecord(du.getChargeCode());

						//再Insert 新資料
						db.insert("DrugUsageRecord", null, values);

						// Reached after deleting every row with this key and the charge code's
						// empty-sig_new rows, then inserting the new row.
						cursor.close();
						return true;
					}
				} catch (Exception e) {
					// A visit_date that is not yyyyMMdd, or a medication_days that is not numeric,
					// lands here; the stored row is kept and the method returns false.
					e.printStackTrace();
				}
			}
			cursor.close();
        }

		// False means a matching record was kept: either date checking was off, the new end was
		// not later, or parsing failed.
		return insertNew;
	}

	// 只Update新資料中會有的欄位
	public int updateDrugUsageRecord(DrugUsageRecordItem du){
		String chargeCode = du.getChargeCode();
		String timesQty = du.getTimesQty();
		String sigNew = du.getSigNew();

		ContentValues data = new ContentValues();
		data.put("visit_date", du.getVisitDate());
		data.put("medication_days", du.getMedicationDays());
		data.put("times_qty", du.getTimesQty());
		data.put("sig_new", du.getSigNew());
		data.put("sig_desc", du.getSigDesc());
		data.put("app_sig", du.getAppSig());
		data.put("app_sig1", du.getAppSig1());
		data.put("app_sig2", du.getAppSig2());
		data.put("app_sig3", du.getAppSig3());
		data.put("app_sig4", du.getAppSig4());
		// The boolean is stored as 1 or 0, and getDrugUsageRecords reads it back with getInt(18) >
		// 0.
		data.put("enable_notification", du.isEnableNotification());

		// The WHERE clause uses the item's own times_qty and sig_new, so those two columns are
		// written back unchanged; a different regimen needs a delete and an insert. Returns the
		// number of rows changed, 0 when none match.
		return db.update("DrugUsageRecord", data, "charge_code=?"
				+ " AND " + "times_qty" + "=?"
				+ " AND " + "sig_new" + "=?",
				new String[]{String.valueOf(chargeCode), String.valueOf(timesQty), String.valueOf(sigNew)});
	}

	// 刪除特定 charge_code 的用藥資訊.
	public void deleteDrugUsageRecord(String chargeCode) {
		String sql = "DELETE FROM DrugUsageRecord WHERE charge_code=?";
		// Removes every regimen for the charge code, including rows whose sig_new is empty.
		db.execSQL(sql, new Object[]{String.valueOf(chargeCode)});
	}

	// 清除sig_new為空的空藥用藥紀錄
	private void deleteNominalDrugUsageRecord(String chargeCode) {
		// Matches only an empty-string sig_new; rows where sig_new is NULL are kept.
		String sql = "DELETE FROM DrugUsageRecord WHERE charge_code=? AND sig_new=''";
		db.execSQL(sql, new Object[]{String.valueOf(chargeCode)});
	}

	// 刪除舊的用藥資訊.
	public void deleteDrugUsageRecord(String chargeCode, String timesQty, String sigNew) {
		String sql = "DELETE FROM DrugUsageRecord WHERE charge_code=?"
				+ " AND " + "times_qty" + "=?"
				+ " AND " + "sig_new" + "=?";
		db.execSQL(sql, new Object[]{String.valueOf(chargeCode), String.valueOf(timesQty), String.valueOf(sigNew)});
	}

	// 取得所有的用藥資訊，相同charge code的紀錄歸入同一筆的list
	public List<DrugUsageRecordItem> getDrugUsageRecords() {
		List<DrugUsageRecordItem> drugUsageRecordItems = new ArrayList<DrugUsageRecordItem>();
		// Indexes 0 to 13 and 18 feed the constructor positionally; 14 to 17 are set through the
		// setters below, so this array order must match both.
		String[] columns = { "citizen_id", "encounter_num", "charge_code", "visit_date", "medication_days",
                "drug_name", "drug_chinese_name", "drug_strength",
                "times_qty", "drug_form", "sig_new" , "sig_desc", "daily_use", "app_sig", "app_sig1", "app_sig2", "app_sig3", "app_sig4", "enable_notification"};
		// Rows are sorted by citizen_id, then visit_date, then drug_chinese_name, so for each
		// charge code the first row in that order becomes the group head.
		Cursor cursor = db.query("DrugUsageRecord", columns, null, null, null,
                null, "citizen_id,visit_date,drug_chinese_name");

		while (cursor.moveToNext()) {
            DrugUsageRecordItem item = new DrugUsageRecordItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                    cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getInt(18)>0);

			item.setAppSig1(cursor.getString(14));
			item.setAppSig2(cursor.getString(15));
			item.setAppSig3(cursor.getString(16));
			item.setAppSig4(cursor.getString(17));

			// contains checks only top-level entries, not items already nested in a group's list.
			if(!drugUsageRecordItems.contains(item)){
				// 如果物件不在清單內，則加入清單。
				// 先判斷charge code是否存在，若存在，這加入同一個charge code所屬的list.
				DrugUsageRecordItem sameChargeCodeItem = null;
				for(DrugUsageRecordItem d : drugUsageRecordItems) {
					// The first top-level item with the same charge code text receives the row in
					// its list; otherwise the row starts a new group.
					if(d.getChargeCode().equals(cursor.getString(2))) {
						sameChargeCodeItem = d;
						break;
					}
				}
				if(sameChargeCodeItem==null) {
					drugUsageRecordItems.add(item);
				} else {
					sameChargeCodeItem.getList().add(item);
				}
			}
		}
		cursor.close();

		return drugUsageRecordItems;
	}


	// 返回指定charge code的用藥資訊是否有效(時間還沒到期)
	public boolean isDrugFreqAvailable(String chargeCode, boolean isCheckingOutdated) {
		boolean isDrugFreqAvailable = false;

		String[] columns = {"citizen_id", "encounter_num", "charge_code", "visit_date", "medication_days",
				"drug_name", "drug_chinese_name", "drug_strength",
				"times_qty", "drug_form", "sig_new", "sig_desc", "daily_use", "app_sig", "app_sig1", "app_sig2", "app_sig3", "app_sig4", "enable_notification"};
		Cursor cursor = db.query("DrugUsageRecord", columns, "charge_code=?",
				new String[]{String.valueOf(chargeCode)}, null, null, null);

		while (cursor.moveToNext()) {
			DrugUsageRecordItem du = new DrugUsageRecordItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getInt(18)>0);
			// With isCheckingOutdated false this branch never runs and the method returns false;
			// rows with an empty sig_new are skipped either way.
			if(du.getSigNew().length()!=0 && isCheckingOutdated) { // any sig_new is available.
				// The first row whose end time is now or later makes the result true and stops the
				// scan.
				if(du.getEndTimeTS() >= System.currentTimeMillis()) {
					isDrugFreqAvailable = true;
					break;
				}
			}
		}
		cursor.close();
		return isDrugFreqAvailable;
	}

	// 紀錄服藥提醒資訊及使用狀態
	public void insertDrugNotification(DrugNotificationItem dn) {
		String sql = "SELECT * FROM DrugNotification WHERE charge_code=?"
				+ " AND " + "times_qty" + "=?"
				+ " AND " + "planned_datetime" + "=?"
				+ " AND " + "sig_new" + "=?" +
				" AND " + "my_app_sig" + "=?";
		// The duplicate key here is charge_code, times_qty, planned_datetime, sig_new and
		// my_app_sig, with every value bound as text.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(dn.getChargeCode()), String.valueOf(dn.getTimesQty()),
				String.valueOf(dn.getPlannedDatetime()), String.valueOf(dn.getSigNew()), String.valueOf(dn.getMyAppSig())});

		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("citizen_id", dn.getCitizenId());
			values.put("encounter_num", dn.getEncounterNum());
			values.put("charge_code", dn.getChargeCode());
			values.put("drug_name", dn.getDrugName());
			values.put("drug_chinese_name", dn.getDrugChineseName());
			values.put("drug_strength", dn.getDrugStrength());
			values.put("times_qty", dn.getTimesQty());
			values.put("drug_form", dn.getDrugForm());
			values.put("sig_new", dn.getSigNew());
			values.put("sig_desc", dn.getSigDesc());
			values.put("daily_use", dn.getDailyUse());
			values.put("planned_datetime", dn.getPlannedDatetime());

			long actualDatetime = dn.getActualDatetime();
			// A zero or negative actual time leaves the column NULL rather than storing the
			// number.
			if(actualDatetime>0) values.put("actual_datetime", actualDatetime);

			values.put("my_app_sig", dn.getMyAppSig());
			values.put("usage_status", dn.getUsageStatus());
			db.insert("DrugNotification", null, values);
		}
		cursor.close();
	}

	// 紀錄用藥時間及使用狀態
	public void updateDrugNotificationUsageTimeAndStatus(DrugNotificationItem dn){
		// Matching uses only charge_code, times_qty and planned_datetime, so every reminder
		// sharing those three values is updated, whatever its sig_new or my_app_sig.
		String sql = "UPDATE DrugNotification SET usage_status=?"
				+ ",actual_datetime=? WHERE charge_code=?"
				+ " AND " + "times_qty" + "=?"
				+ " AND " + "planned_datetime" + "=?";
		db.execSQL(sql, new Object[]{String.valueOf(dn.getUsageStatus()), String.valueOf(dn.getActualDatetime()),
				String.valueOf(dn.getChargeCode()), String.valueOf(dn.getTimesQty()), String.valueOf(dn.getPlannedDatetime())});
	}

	// 刪除特定 charge_code 的服藥提醒.
	public void deleteDrugNotification(String chargeCode) {
		String sql = "DELETE FROM DrugNotification WHERE charge_code=?";
		// Removes every reminder for the charge code, past and future.
		db.execSQL(sql, new Object[]{String.valueOf(chargeCode)});
	}

	// 刪除指定的服藥提醒.
	public void deleteDrugNotification(String chargeCode, String timesQty, String sigNew) {
		String sql = "DELETE FROM DrugNotification WHERE charge_code=?"
				+ " AND " + "times_qty" + "=?"
				+ " AND " + "sig_new" + "=?";
		db.execSQL(sql, new Object[]{String.valueOf(chargeCode), String.valueOf(timesQty), String.valueOf(sigNew)});
	}

	// 取得指定charge code在DrugNotification資料表中最近一次的實際使用時間點
	public long getLastDrugTakenTimeStamp(String chargeCode){
		// Starting from 0, rows whose value is not above 0 never raise it, and 0 is returned when
		// the charge code has no reminders.
		long maxTS = 0; // 最近一次的使用時間點timestamp
        String[] columns = { "actual_datetime", "usage_status" };
        String whereClause = "charge_code=?";
        Cursor cursor = db.query("DrugNotification", columns, whereClause, new String[]{String.valueOf(chargeCode)}, null, null, null);
        while (cursor.moveToNext()) {
            long actualDateTime = cursor.getLong(0);
			if(actualDateTime>maxTS) maxTS=actualDateTime;
		}
		cursor.close();

		return maxTS;
	}

	// 取得某指定日期的服藥提醒
	public List<DrugNotificationItem> getDrugNotifications(String date, int type) {
		List<DrugNotificationItem> drugNotificationItems = new ArrayList<DrugNotificationItem>();
		String[] columns = { "citizen_id", "encounter_num", "charge_code",
				"drug_name", "drug_chinese_name", "drug_strength",
				"times_qty", "drug_form", "sig_new" , "sig_desc", "daily_use",
				"planned_datetime", "actual_datetime", "my_app_sig", "usage_status"};

		Cursor cursor;
		String whereClause = null;
		// An 8-character date selects a single day; it is turned into a start instant by
		// Util.getDateByString.
		if (date!=null && date.length()==8) {
			// 取得yyyyMMdd的開始時間點
			DateTime startDT = new DateTime(Util.getDateByString(date));

			// 結束時間點為當天的最後一秒 (BETWEEN 包含兩端)
			DateTime endDT = startDT.plusDays(1).minusSeconds(1);

			// The window runs from the day's start S to S + 86,399,000 ms (one day minus one
			// second), and BETWEEN includes both ends.
			whereClause = "planned_datetime BETWEEN " +
					"'" + startDT.getMillis() + "' AND " +
					"'" + endDT.getMillis() + "'";
			// Type 1 keeps rows with a non-empty my_app_sig and type 2 rows with an empty one; any
			// other type adds no filter. A NULL my_app_sig matches neither comparison.
			if(type==1){
				whereClause += " AND my_app_sig !='' ";
			} else if(type==2){
				whereClause += " AND my_app_sig =='' ";
			}
		} else if(date!=null && date.length()==0){
			// An empty date selects every reminder planned after the current instant.
			long currentTS = new DateTime().getMillis();
			whereClause = "planned_datetime > " + currentTS;
		}

		// A null date, or one of any other length, leaves whereClause null, so all reminders are
		// returned.
		cursor = db.query("DrugNotification", columns, whereClause, null, null, null, "citizen_id,planned_datetime,drug_chinese_name");
		while (cursor.moveToNext()) {
			DrugNotificationItem item = new DrugNotificationItem(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10), cursor.getLong(11), cursor.getLong(12), cursor.getString(13), cursor.getInt(14));
			drugNotificationItems.add(item);
		}
		cursor.close();
		return drugNotificationItems;
	}

	//透過身分證字號尋找ADR table，找到第一筆非空的patient_name;若ADR table內無記錄則回傳空字串
	public String getPatientNameByCID(String citizen_id) {
		Cursor cursor;

		// Returns "" without querying when no citizen_id is given.
		if (citizen_id == null || citizen_id.length() == 0) {
			return "";
		} else {
			String selection = "citizen_id=?";
			String[] columns = {"patient_name"};
			String[] selectionArgs = {citizen_id};

			cursor = db.query("ADR", columns, selection, selectionArgs, null, null, null);
		}

		String s = "";
		// Rows with a null or empty name are skipped; "" is returned when none qualifies.
		while (cursor.moveToNext()) {
			// 回傳第一個非空的name
			if(cursor.getString(0)!=null && cursor.getString(0).length()>0){
				s = cursor.getString(0);
				break;
			}
		}
		cursor.close();
		return s;
	}


	/**
	 * Print content of whole table
	 */
	public void printAllDataInTable(String tableName){
		StringBuilder result = new StringBuilder();
		// Logging happens only when Util.DEBUG is set, but the query and string building run
		// either way.
		if(Util.DEBUG) Log.d(tableName, "===Contents of table: " + tableName + " ===");
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			int numColumns = cursor.getColumnCount();
			for(int i=0; i<numColumns; i++) {
				// Null or empty values print as ".", and each column is followed by "_", so a row
				// (1, "A", null) logs as "1_A_._".
				String s = cursor.getString(i);
				if (s!=null && s.length() > 0) {
					result.append(s);
				} else {
					result.append(".");
				}
				result.append("_");
			}

			if(Util.DEBUG) Log.d(tableName, result.toString());
			// Cleared after each row so every log line holds a single row.
			result.setLength(0);
		}
		cursor.close();
	}
}
