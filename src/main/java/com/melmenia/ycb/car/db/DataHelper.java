/*
 * Keeps a driver's data in a local SQLite database: the profile in user_table, the vehicle in
 * car_table, published car sources in submit_car_table and notices in notification_table. Callers
 * get the shared object through get(Context). Each public instance method then opens a database
 * from the static helper, fills ContentValues from model getters when writing, and copies cursor
 * columns into model setters when reading. Several writes run in a transaction so that a save and
 * its side updates commit or roll back together. closeDB releases the helper and clears the
 * singleton, so the next get call rebuilds both.
 */
package com.melmenia.ycb.car.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melmenia.ycb.car.model.Autocar;
import com.melmenia.ycb.car.model.Driver;
import com.melmenia.ycb.car.model.SubmitCar;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.model.Notification;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;

/**
 * 数据操作辅助类
 */
public class DataHelper implements DBConfig {

	// db helper
	private static SQLiteHelper helper;
	// 单例
	private volatile static DataHelper instance;

	/**
	 * 私有构造函数
	 *
	 * @param context 上下文
	 */
	private DataHelper(Context context) {
		// The helper is kept in a static field, so the instance built most recently owns the
		// shared helper. DB_NAME and DB_VERSION come from the DBConfig interface that this class
		// implements.
		helper = new SQLiteHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 同步初始化方法
	 */
	private static synchronized void syncInit(Context context) {
		// The second null check runs under the class lock, so only one thread builds the instance
		// when several threads pass the unlocked check in get at the same moment.
		if (instance == null) {
			instance = new DataHelper(context);
		}
	}

	/**
	 * 获取实例
	 *
	 * @param context 上下文
	 * @return
	 */
	public static DataHelper get(Context context) {
		// This check takes no lock. Because instance is volatile, a thread that sees a non-null
		// value also sees a fully constructed object. The context is only used on the first call;
		// later calls ignore it.
		if (instance == null) {
			syncInit(context);
		}
		return instance;
	}

	/**
	 * Closes the helper and clears both static fields. The next get(Context) call then constructs
	 * a new DataHelper together with a new SQLiteHelper.
	 */
	public static void closeDB() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	public SQLiteDatabase getDBWriteHelper() {
		return helper.getReadableDatabase();
	}

	/**
	 * 取消车源
	 *
	 * @param id 车源id
	 */
	public void cancelSubmitCar(int id) {
		// Cancelling keeps the row and only sets its order_state to 2. The row still appears in
		// getCars while its deleted column is 0. An unknown id changes no rows.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("order_state", 2);
		db.update("submit_car_table", cv, "id=?",
				new String[]{String.valueOf(id)});
	}

	/**
	 * 删除本地车源
	 *
	 * @param id 车源id
	 */
	public void deleteCar(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes the row outright, whereas cancelSubmitCar only changes its state.
		db.delete("submit_car_table", "id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * 解绑车辆
	 *
	 * @param userId 用户id
	 */
	public void removeCar(String userId) {
		// Unbinding deletes every vehicle row for the user and writes the string "0" into
		// auditState. The two statements are not wrapped in a transaction of their own.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("car_table", "user_id=?", new String[]{userId});
		ContentValues cv = new ContentValues();
		cv.put("auditState", "0");
		db.update("user_table", cv, "user_id=?", new String[]{userId});
	}

	/**
	 * 保存单个车源
	 *
	 * @param car
	 */
	public void saveCar(SubmitCar car, boolean isSubmit) {
		// With isSubmit true the row is added by a plain insert, which returns -1 instead of
		// throwing when the id already exists. Otherwise the row with the same id is updated.
		// Afterwards, no row with another id has order_state 0, whatever its user_id. For example,
		// with rows 5 and 7 both at 0, saving new car 9 inserts 9 and sets rows 5 and 7 to 2.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("id", car.getId());
			cv.put("user_id", car.getUserId());
			cv.put("start_address", car.getCurrentLocation());
			cv.put("end_address", car.getHopeAddress());
			cv.put("car_type", car.getCarType());
			cv.put("car_tonnage", car.getCarLoad());
			cv.put("carLength", car.getCarLength());
			cv.put("expect_price", car.getHopePrice());
			cv.put("pay_method", car.getPaymentMode());
			cv.put("state", car.getPublishState());
			cv.put("publish_msg", car.getMsg());
			cv.put("deleted", car.getDeleted());
			cv.put("order_state", car.getOrderState());
			cv.put("VALID_TIME", car.getValidTime());
			cv.put("createTime", car.getCreateTime());
			cv.put("updateTime", car.getUpdateTime());
			cv.put("contacts", car.getContact());
			// 车源多个联系方式字段
			cv.put("phones", Util.ObjectToByte(car.getCarSourceContact()));
			if (isSubmit) {
				db.insert("submit_car_table", null, cv);
			} else {
				db.update("submit_car_table", cv, "id=?",
						new String[]{String.valueOf(car.getId())});
			}
			// 处理其他可运行车源
			cv = new ContentValues();
			// A fresh ContentValues is needed so that the sweep below changes only order_state and
			// does not copy every column of this car onto the other rows.
			cv.put("order_state", 2);
			db.update("submit_car_table", cv, "id!=? AND order_state=?",
					new String[]{String.valueOf(car.getId()),
							String.valueOf(0)});
			// This line is only reached if nothing threw. Otherwise endTransaction rolls back both
			// the save and the order_state sweep.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each car is upserted with CONFLICT_REPLACE, so a row that conflicts is replaced instead of
	 * failing the insert. Unlike saveCar, the order_state of other rows is left alone. A null or
	 * empty list does nothing.
	 */
	public void saveCars(ArrayList<SubmitCar> cars) {
		if (cars != null && !cars.isEmpty()) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (SubmitCar car : cars) {
					ContentValues cv = new ContentValues();
					cv.put("id", car.getId());
					cv.put("user_id", car.getUserId());
					cv.put("start_address", car.getCurrentLocation());
					cv.put("end_address", car.getHopeAddress());
					cv.put("car_type", car.getCarType());
					cv.put("car_tonnage", car.getCarLoad());
					cv.put("carLength", car.getCarLength());
					cv.put("expect_price", car.getHopePrice());
					cv.put("pay_method", car.getPaymentMode());
					cv.put("state", car.getPublishState());
					cv.put("publish_msg", car.getMsg());
					cv.put("deleted", car.getDeleted());
					cv.put("order_state", car.getOrderState());
					cv.put("VALID_TIME", car.getValidTime());
					cv.put("createTime", car.getCreateTime());
					cv.put("updateTime", car.getUpdateTime());
					cv.put("contacts", car.getContact());
					cv.put("phones",
							Util.ObjectToByte(car.getCarSourceContact()));
					db.insertWithOnConflict("submit_car_table", null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				// The exception is swallowed, so the caller gets no signal. Because
				// setTransactionSuccessful was skipped, endTransaction rolls back the whole batch,
				// not just the car that failed.
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}

		}
	}


	/**
	 * 获取车辆吨数
	 *
	 * @param userId 用户id
	 * @return 车辆吨数
	 */
	public float getCarTonnage(String userId) {
		// Reads the carLoad column of car_table; submit_car_table names its tonnage column
		// car_tonnage instead. Returns 0 when the user has no vehicle row, and uses only the first
		// row when several match.
		float result = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("car_table", new String[]{"carLoad"},
				"user_id=?", new String[]{userId}, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getFloat(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据用户id获取用户联系电话
	 *
	 * @param userId 用户id
	 * @return
	 */
	public String getUserPhone(String userId) {
		// When Util.isEmpty(userId) is true, no query runs and null is returned.
		if (!Util.isEmpty(userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("user_table",
					new String[]{"phone"}, "user_id=?",
					new String[]{userId}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// Returning from inside the try still runs the finally block, so the
						// cursor is closed on both paths.
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * 根据用户id获取司机信息
	 *
	 * @param userId 用户id
	 * @return
	 */
	public Driver getDriver(String userId) {
		// Builds the Driver from the first matching user_table row. getCar then runs a second
		// query on car_table and attaches its result, which may be null. order_count is written by
		// saveDriver but not read back here.
		Driver result = null;
		if (!Util.isEmpty(userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("user_table", null, "user_id=?",
					new String[]{userId}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						result = new Driver();
						result.setUserId(userId);
						result.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						result.setCredit(cursor.getInt(cursor
								.getColumnIndex("credit")));
						result.setAuditState(cursor.getInt(cursor
								.getColumnIndex("auditState")));
						result.setPhoneNumber(cursor.getString(cursor
								.getColumnIndex("phone")));
						result.setPhoneNumberSecond(cursor.getString(cursor
								.getColumnIndex("phoneNumberSecond")));
						result.setIdcardImg(cursor.getString(cursor
								.getColumnIndex("idcardImg")));
						result.setEmail(cursor.getString(cursor
								.getColumnIndex("email")));
						result.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						result.setIdcard(cursor.getString(cursor
								.getColumnIndex("idcard")));
						result.setAddress(cursor.getString(cursor
								.getColumnIndex("address")));
						result.setDetailAddress(cursor.getString(cursor
								.getColumnIndex("detail_address")));
						result.setHead(cursor.getString(cursor
								.getColumnIndex("head")));
						result.setJobcardImg(cursor.getString(cursor.getColumnIndex("jobcardImg")));
						result.setDrivercarImg(cursor.getString(cursor.getColumnIndex("drivercarImg")));
						// 获取用户车辆信息
						result.setAutocar(getCar(userId));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * 根据用户id获取用户车辆信息
	 *
	 * @param userId 用户id
	 * @return
	 */
	public Autocar getCar(String userId) {
		// Returns null for an empty userId or when no vehicle row exists; otherwise only the first
		// matching row is mapped. createTime is written by the private saveCar but is not read
		// back here.
		Autocar result = null;
		if (!Util.isEmpty(userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("car_table", null,
					"user_id=?", new String[]{userId}, null,
					null, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						result = new Autocar();
						result.setUserId(userId);
						result.setCarType(cursor.getInt(cursor
								.getColumnIndex("car_type")));
						result.setCarLength(cursor.getFloat(cursor
								.getColumnIndex("carLength")));
						result.setCarLoad(cursor.getFloat(cursor
								.getColumnIndex("carLoad")));
						result.setAuditState(cursor.getInt(cursor
								.getColumnIndex("auditState")));
						result.setCarHead(cursor.getString(cursor
								.getColumnIndex("car_head")));
						result.setDrivingLicenseImg(cursor.getString(cursor
								.getColumnIndex("drivingLicenseImg")));
						result.setUpdateTime(cursor.getString(cursor
								.getColumnIndex("updateTime")));
						result.setOperationCertificateImg(cursor
								.getString(cursor
										.getColumnIndex("operationCertificateImg")));
						result.setPlateNumber(cursor.getString(cursor
								.getColumnIndex("plateNumber")));
						result.setDbid(cursor.getString(cursor
								.getColumnIndex("dbid")));
						result.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						result.setVehicleInsuranceImg(cursor.getString(cursor
								.getColumnIndex("vehicleInsuranceImg")));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * 根据userId获取本地车源
	 *
	 * @param userId 用户id
	 * @return
	 */
	public ArrayList<SubmitCar> getCars(String userId) {
		// Returns null rather than an empty list when no row matches. Only rows with deleted 0 are
		// returned, sorted by VALID_TIME, then createTime, then updateTime, each in descending
		// order.
		ArrayList<SubmitCar> result = null;
		if (!Util.isEmpty(userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("submit_car_table", null,
					"user_id=? AND deleted = ?",
					new String[]{userId, "0"},
					null, null, "VALID_TIME DESC, createTime DESC, updateTime DESC");
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<SubmitCar>();
				// The cursor starts before the first row, so each call to moveToNext visits the
				// next row exactly once until the rows run out.
				while (cursor.moveToNext()) {
					SubmitCar car = new SubmitCar();
					car.setId(cursor.getInt(cursor.getColumnIndex("id")));
					car.setUserId(cursor.getString(cursor
							.getColumnIndex("user_id")));
					car.setCurrentLocation(cursor.getString(cursor
							.getColumnIndex("start_address")));
					car.setHopeAddress(cursor.getString(cursor
							.getColumnIndex("end_address")));
					car.setCarType(cursor.getInt(cursor
							.getColumnIndex("car_type")));
					car.setCarLoad(cursor.getFloat(cursor
							.getColumnIndex("car_tonnage")));
					car.setCarLength(cursor.getFloat(cursor
							.getColumnIndex("carLength")));
					car.setHopePrice(cursor.getFloat(cursor
							.getColumnIndex("expect_price")));
					car.setPaymentMode(cursor.getInt(cursor
							.getColumnIndex("pay_method")));
					car.setPublishState(cursor.getInt(cursor
							.getColumnIndex("state")));
					car.setMsg(cursor.getString(cursor
							.getColumnIndex("publish_msg")));
					car.setDeleted(cursor.getInt(cursor
							.getColumnIndex("deleted")));
					car.setOrderState(cursor.getInt(cursor
							.getColumnIndex("order_state")));
					car.setValidTime(cursor.getString(cursor
							.getColumnIndex("VALID_TIME")));
					car.setCreateTime(cursor.getString(cursor
							.getColumnIndex("createTime")));
					car.setUpdateTime(cursor.getString(cursor
							.getColumnIndex("updateTime")));
					car.setContact(cursor.getString(cursor
							.getColumnIndex("contacts")));
					// 车源多个联系方式
					ArrayList sc = (ArrayList) Util
							.byteToObjext(cursor.getBlob(cursor
									.getColumnIndex("phones")));
					car.setCarSourceContact(sc);
					result.add(car);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 更新车源状态
	 */
	public void updateCarState() {
		// Applies the same sweep as saveCar but with no id excluded: every row with order_state 0,
		// for any user, becomes 2.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("order_state", 2);
		db.update("submit_car_table", cv, "order_state=?", new String[]{String.valueOf(0)});
	}

	/**
	 * 检查用户是否没有有效的已发布车源，没有返回true，否则返回false
	 *
	 * @param userId userId
	 * @return
	 */
	public boolean checkSubmitCar(String userId) {
		// A row counts only when deleted, order_state and state are all 0 and its VALID_TIME
		// compares greater than Util.getTime(). For example, one such row with a later VALID_TIME
		// gives a count of 1, so the method returns false. The default of true stands only if the
		// cursor is null.
		boolean result = true;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.query("submit_car_table",
						null,
						"user_id=? AND deleted=? AND order_state =? AND state=? AND VALID_TIME>?",
						new String[]{userId,
								String.valueOf(0),
								String.valueOf(0),
								String.valueOf(0),
								Util.getTime()}, null, null, null);
		if (cursor != null) {
			result = cursor.getCount() == 0;
			cursor.close();
		}
		return result;
	}

	/**
	 * 获取本地车源的最大更新时间
	 *
	 * @param userId 用户
	 * @return
	 */
	public String getMycarMaxTime(String userId) {
		String result = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Looks at this user's rows only and returns null when there are none.
		Cursor cursor = db.query("submit_car_table", new String[]{"updateTime"}, "user_id=?", new String[]{userId}, null, null, "updateTime DESC");
		// Sorting updateTime in descending order and taking the first row yields the largest
		// stored value, compared the way SQLite orders that column.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 更新司机数据
	 *
	 * @param userId
	 * @param cv
	 */
	public void updateDriver(String userId, ContentValues cv) {
		// The caller picks the columns through the keys of cv, and these keys must be user_table
		// column names. A null userId or a null cv does nothing.
		if (userId != null && cv != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.update("user_table", cv, "user_id=?",
					new String[]{userId});
		}
	}

	/**
	 * 保存司机
	 *
	 * @param d 司机
	 */
	public void saveDriver(Driver d) {
		// CONFLICT_REPLACE deletes the conflicting user_table row and inserts a new one, so any
		// column not put here falls back to its default. The vehicle is then saved on the same
		// database, outside any transaction.
		if (d != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("type", d.getType());
			cv.put("user_id", d.getUserId());
			cv.put("credit", d.getCredit());
			cv.put("phone", d.getPhoneNumber());
			cv.put("auditState", d.getAuditState());
			cv.put("phoneNumberSecond", d.getPhoneNumberSecond());
			cv.put("idcardImg", d.getIdcardImg());
			cv.put("email", d.getEmail());
			cv.put("name", d.getName());
			cv.put("idcard", d.getIdcard());
			cv.put("address", d.getAddress());
			cv.put("detail_address", d.getDetailAddress());
			cv.put("head", d.getHead());
			cv.put("order_count", d.getOrderCount());
			cv.put("jobcardImg", d.getJobcardImg());
			cv.put("drivercarImg", d.getDrivercarImg());
			db.insertWithOnConflict("user_table", null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
			Autocar car = d.getAutocar();
			if (car != null) {
				// The car's user id is set to the driver's before saving. getCar, getCarTonnage
				// and getPlateNumber all filter by user_id and would not find the row otherwise.
				car.setUserId(d.getUserId());
				saveCar(db, car);
			}
		}
	}

	/**
	 * 获取车牌号
	 *
	 * @param userId 用户
	 * @return
	 */
	public String getPlateNumber(String userId) {
		// Returns the empty string when no vehicle row exists. If the column holds NULL,
		// Cursor.getString gives null.
		String number = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("car_table",
				new String[]{"plateNumber"}, "user_id=?",
				new String[]{userId}, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			number = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return number;
	}

	/**
	 * 查询用户审核状态
	 *
	 * @param userId 用户id
	 * @return
	 */
	public int getUserAuthState(String userId) {
		// Returns the stored auditState. When the id is empty or no row matches, the caller gets
		// Auth.OTHER.getCode() instead.
		if (!Util.isEmpty(userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("user_table",
					new String[]{"auditState"}, "user_id=?",
					new String[]{userId}, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int state = cursor.getInt(0);
				cursor.close();
				return state;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return Auth.OTHER.getCode();
	}

	/**
	 * 保存个人车信息
	 *
	 * @param db  SQLiteDatabase实例
	 * @param car 个人车
	 */
	private void saveCar(SQLiteDatabase db, Autocar car) {
		// Uses the database the caller passes in, so saveDriver's two writes go through the same
		// connection. CONFLICT_REPLACE replaces any conflicting car_table row.
		if (car != null) {
			ContentValues cv = new ContentValues();
			cv.put("user_id", car.getUserId());
			cv.put("car_type", car.getCarType());
			cv.put("car_head", car.getCarHead());
			cv.put("carLength", car.getCarLength());
			cv.put("carLoad", car.getCarLoad());
			cv.put("createTime", car.getCreateTime());
			cv.put("auditState", car.getAuditState());
			cv.put("drivingLicenseImg", car.getDrivingLicenseImg());
			cv.put("updateTime", car.getUpdateTime());
			cv.put("operationCertificateImg", car.getOperationCertificateImg());
			cv.put("plateNumber", car.getPlateNumber());
			cv.put("type", car.getType());
			cv.put("dbid", car.getDbid());
			cv.put("vehicleInsuranceImg", car.getVehicleInsuranceImg());
			db.insertWithOnConflict("car_table", null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * 更新用户头像信息
	 *
	 * @param userId 用户id
	 * @param icon   头像
	 */
	public void updateHead(String userId, String icon) {
		// Both the id and the icon must be non-empty; otherwise nothing is written.
		if (!Util.isEmpty(userId) && !Util.isEmpty(icon)) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("head", icon);
				db.update("user_table", cv, "user_id=?",
						new String[]{userId});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 保存通知(服务)
	 *
	 * @param notices
	 */
	public void saveNotifications(ArrayList<Notification> notices) {
		// Each notice is upserted with CONFLICT_REPLACE. For example, the list [type 4 for user A
		// with no sender, type 1, type 4 for user B with no sender] is stored as types 0, 1 and 0.
		// After the loop, removeCar is called only for B.
		if (notices != null) {
			Boolean isRemoveBinding = false;
			String userId = null;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				final int size = notices.size();
				for (int i = 0; i < size; i++) {
					Notification notice = notices.get(i);
					ContentValues cv = new ContentValues();
					cv.put("id", notice.getId());
					cv.put("status", notice.getStatus());
					cv.put("msgId", notice.getMsgId());
					cv.put("user_id", notice.getUserId());
					cv.put("createTime", notice.getCreateTime());
					cv.put("sendUser", notice.getSendUser());
					cv.put("content", notice.getContent());
					// 无发送人的解绑通知按普通通知保存，并解绑本地车辆
					if (notice.getType() == 4 && Util.isEmpty(notice.getSendUser())) {
						cv.put("type", 0);
						isRemoveBinding = true;
						// Each match overwrites userId, so only the last unbinding notice's user
						// is unbound.
						userId = notice.getUserId();
					} else {
						cv.put("type", notice.getType());
					}

					cv.put("title", notice.getTitle());
					cv.put("busId", notice.getBusId());
					db.insertWithOnConflict("notification_table",
							null, cv,
							SQLiteDatabase.CONFLICT_REPLACE);
				}
				db.setTransactionSuccessful();
				// The unbinding happens once, after every row has been written, no matter how many
				// notices asked for it.
				if (isRemoveBinding && !Util.isEmpty(userId)) {
					removeCar(userId);
				}
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 保存通知(订单)
	 *
	 * @param notification 通知
	 * @return
	 */
	public long saveNotification(Notification notification, Context context) {
		// Uses a plain insert, so a notice whose id already exists makes insert return -1. Nothing
		// is then committed, and -1 goes back to the caller.
		long rowid = -1;
		if (notification != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", notification.getId());
				cv.put("type", notification.getType());
				cv.put("status", notification.getStatus());
				cv.put("msgId", notification.getMsgId());
				cv.put("user_id", notification.getUserId());
				cv.put("createTime",
						notification.getCreateTime());
				cv.put("sendUser", notification.getSendUser());
				cv.put("content", notification.getContent());
				cv.put("title", notification.getTitle());
				cv.put("busId", notification.getBusId());
				rowid = db.insert("notification_table", null, cv);
				// The transaction is marked successful as soon as the insert yields a row id. The
				// busId update below still runs before endTransaction commits.
				if (rowid > -1) {
					db.setTransactionSuccessful();
					// 类型2、3的通知同步更新同一msgId下所有通知的busId
					if (notification.getType() == 2
							|| notification.getType() == 3) {
						ContentValues busIdValues = new ContentValues();
						busIdValues.put("busId",
								notification.getBusId());
						// After this update, every row of the order carries the same busId. Any
						// row that getNotifications picks for the msgId group therefore shows this
						// busId.
						db.update("notification_table", busIdValues, "msgId=?",
								new String[]{String.valueOf(notification
										.getMsgId())});
					}
				}
			} finally {
				db.endTransaction();
			}
		}
		return rowid;
	}

	/**
	 * 获取通知
	 *
	 * @param userId 用户id
	 * @return
	 */
	public ArrayList<Notification> getNotifications(String userId) {
		// Builds the list from two queries; the result stays null if both queries find nothing.
		// The first query yields at most one row: the type 0 or 1 notice with the highest id for
		// the user. The second yields one row per msgId for all other types, newest first. For
		// example, type 0/1 ids 3, 8 and 5 plus two type 2 rows for msgId "A" give a list of two
		// entries: id 8, then one row for "A".
		ArrayList<Notification> results = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql1 = "SELECT *from notification_table where id = (SELECT max(id) FROM notification_table where  type IN(0,1) AND user_id=?  )  ORDER BY createTime DESC; ";
		Cursor cursor1 = db.rawQuery(sql1, new String[]{String.valueOf(userId)});
		if (cursor1 != null && cursor1.getCount() > 0) {
			if (results == null) {
				results = new ArrayList<Notification>();
			}
			while (cursor1.moveToNext()) {
				Notification notice = new Notification();
				notice.setId(cursor1.getInt(cursor1
						.getColumnIndex("id")));
				notice.setType(cursor1.getInt(cursor1
						.getColumnIndex("type")));
				notice.setStatus((cursor1.getInt(cursor1
						.getColumnIndex("status"))));
				notice.setMsgId(cursor1.getString(cursor1
						.getColumnIndex("msgId")));
				notice.setUserId(cursor1.getString(cursor1
						.getColumnIndex("user_id")));
				notice.setCreateTime(cursor1
						.getString(cursor1
								.getColumnIndex("createTime")));
				notice.setSendUser(cursor1.getString(cursor1
						.getColumnIndex("sendUser")));
				notice.setContent(cursor1.getString(cursor1
						.getColumnIndex("content")));
				notice.setTitle(cursor1.getString(cursor1
						.getColumnIndex("title")));
				notice.setBusId(cursor1.getString(cursor1
						.getColumnIndex("busId")));
				results.add(notice);
			}

		}
		if (cursor1 != null) {
			cursor1.close();
		}
		// With GROUP BY and bare columns, SQLite returns the values of one row from each msgId
		// group; it does not merge the rows.
		String sql2 = "SELECT *from notification_table where type NOT IN(0,1) AND user_id=?  GROUP BY msgId ORDER BY createTime DESC;";
		Cursor cursor2 = db.rawQuery(sql2, new String[]{String.valueOf(userId)});
		if (cursor2 != null && cursor2.getCount() > 0) {
			if (results == null) {
				results = new ArrayList<Notification>();
			}
			while (cursor2.moveToNext()) {
				Notification notice = new Notification();
				notice.setId(cursor2.getInt(cursor2
						.getColumnIndex("id")));
				notice.setType(cursor2.getInt(cursor2
						.getColumnIndex("type")));
				notice.setStatus((cursor2.getInt(cursor2
						.getColumnIndex("status"))));
				notice.setMsgId(cursor2.getString(cursor2
						.getColumnIndex("msgId")));
				notice.setUserId(cursor2.getString(cursor2
						.getColumnIndex("user_id")));
				notice.setCreateTime(cursor2
						.getString(cursor2
								.getColumnIndex("createTime")));
				notice.setSendUser(cursor2.getString(cursor2
						.getColumnIndex("sendUser")));
				notice.setContent(cursor2.getString(cursor2
						.getColumnIndex("content")));
				notice.setTitle(cursor2.getString(cursor2
						.getColumnIndex("title")));
				notice.setBusId(cursor2.getString(cursor2
						.getColumnIndex("busId")));
				results.add(notice);
			}
		}
		if (cursor2 != null) {
			cursor2.close();
		}
		return results;
	}

	/**
	 * 获取用户未读的普通、重要通知数量
	 *
	 * @return
	 */
	public int getUnreadNotification(String userId) {
		// Counts unread notices, meaning status 0, of types 0 and 1 for the user.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.query("notification_table",
						null,
						"status=? AND type IN(?,?) AND user_id=?",
						new String[]{"0", "0", "1", userId}, null, null, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 获取未读订单
	 *
	 * @param msgId  订单ID
	 * @param userId 用户ID
	 * @return
	 */
	public int getUnreadOrder(String msgId, String userId) {
		int result = 0;
		// Returns 0 when either argument is empty. Otherwise counts status 0 rows of that order
		// for the user.
		if (!Util.isEmpty(msgId) && !Util.isEmpty(userId)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("notification_table", null,
					"msgId=? AND status=? AND user_id=?",
					new String[]{msgId, "0", userId}, null, null, null);

			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * 根据订单ID查询通知标识
	 *
	 * @param msgId 订单ID
	 * @return 订单通知标识
	 */
	public int getMessageStauts(String msgId) {
		// Returns -1 for an empty msgId or when no row matches. Otherwise the loop reads only the
		// first row and breaks, and the query does not filter by user.
		int status = -1;
		if (Util.isEmpty(msgId)) {
			return status;
		}
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query("notification_table",
				new String[]{"status"},
				"msgId=?", new String[]{msgId}, null, null,
				null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				status = cursor.getInt(cursor
						.getColumnIndex("status"));
				break;
			}
		}
		cursor.close();
		return status;
	}

	/**
	 * 把所有的普通、重要通知设置成已读
	 */
	public void setNotificationReaded() {
		// Sets status to 1 on every type 0 and type 1 row, whichever user it belongs to.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", 1);
			db.update("notification_table", cv,
					"type IN(?,?)", new String[]{"0", "1"});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 设置一个订单所有通知的状态
	 *
	 * @param msgId 订单ID
	 * @param state 通知状态
	 */
	public void setOrderReaded(String msgId, int state) {
		// Writes the given state into every row with this msgId, for all users; the value need not
		// mean read.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", state);
			db.update("notification_table", cv, "msgId=?",
					new String[]{msgId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 根据订单ID获取所有相关的通知
	 *
	 * @param userId  用户ID
	 * @param orderId 订单ID
	 * @return
	 */
	public ArrayList<Notification> getOrderNotificationsById(String userId,
															 String orderId) {
		// Returns every notice of the order for the user, newest first, or null when there is
		// none.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("notification_table", null,
				"user_id=? AND msgId=?",
				new String[]{userId, orderId}, null, null,
				"createTime DESC;");
		ArrayList<Notification> nos = null;
		if (cursor != null && cursor.getCount() > 0) {
			nos = new ArrayList<Notification>();
			while (cursor.moveToNext()) {
				Notification n = new Notification();
				n.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				n.setType(cursor.getInt(cursor
						.getColumnIndex("type")));
				n.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				n.setMsgId(cursor.getString(cursor
						.getColumnIndex("msgId")));
				n.setUserId(cursor.getString(cursor
						.getColumnIndex("user_id")));
				n.setCreateTime(cursor.getString(cursor
						.getColumnIndex("createTime")));
				n.setSendUser(cursor.getString(cursor
						.getColumnIndex("sendUser")));
				n.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				n.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				n.setBusId(cursor.getString(cursor
						.getColumnIndex("busId")));
				nos.add(n);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return nos;
	}

	/**
	 * 获取用户的普通、重要通知列表
	 *
	 * @param userId 用户ID
	 * @return
	 */
	public ArrayList<Notification> getNotificationsList(String userId) {
		// Returns every type 0 and type 1 notice of the user, newest first, or null when there is
		// none. getNotifications, by contrast, keeps only the one with the highest id.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("notification_table", null,
				"user_id=? AND type IN(?,?) ", new String[]{
						userId, "0", "1"}, null, null,
				"createTime DESC;");
		ArrayList<Notification> nos = null;
		if (cursor != null && cursor.getCount() > 0) {
			nos = new ArrayList<Notification>();
			while (cursor.moveToNext()) {
				Notification n = new Notification();
				n.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				n.setType(cursor.getInt(cursor
						.getColumnIndex("type")));
				n.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				n.setMsgId(cursor.getString(cursor
						.getColumnIndex("msgId")));
				n.setUserId(cursor.getString(cursor
						.getColumnIndex("user_id")));
				n.setCreateTime(cursor.getString(cursor
						.getColumnIndex("createTime")));
				n.setSendUser(cursor.getString(cursor
						.getColumnIndex("sendUser")));
				n.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				n.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				n.setBusId(cursor.getString(cursor
						.getColumnIndex("busId")));
				nos.add(n);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return nos;
	}

}
