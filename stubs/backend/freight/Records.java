// Stand-in for the freight platform's HTTP server, which can't be had here (in-memory, JDK HTTP server).
package freight;

import java.util.ArrayList;

/**
 * Stand-in for the freight platform's server: the records it keeps in memory. Fields that are not
 * transient are sent to the app under their Java names (the app's models read them with Gson).
 */
final class Records {

	private Records() {
	}

	/** Auth codes of users, driver documents and cars. */
	static final int NONE = 0, AUTHING = 1, NORMAL = 2, UNPASS = 3;

	/** User types: 0 person shipper, 1 company, 3 personal driver, 4 company-bound driver. */
	static final int PERSON = 0, COMPANY = 1, DRIVER = 3, BOUND_DRIVER = 4;

	/** A user; sent whole (with autocar) as the driver's own profile. */
	static class User {
		String userId;
		int type;
		int credit;
		int auditState;
		String phoneNumber, phoneNumberSecond, email, name, idcard, idcardImg, address, detailAddress, head;
		int orderCount;
		Car autocar;
		String jobcardImg, drivercarImg;
		transient String password, token, companyId;
		transient int docState, coins;
		transient boolean passAuditAwarded, shareAwarded;
	}

	/** The driver's car (app model Autocar). */
	static class Car {
		String carHead, drivingLicenseImg, operationCertificateImg, vehicleInsuranceImg;
		float carLength, carLoad;
		int auditState, carType, type;
		String plateNumber, dbid, createTime, updateTime, userId;
	}

	/** Items of the paged public lists: seq grows with every change and is the paging key. */
	static class Keyed {
		transient long seq;
	}

	/** Goods published by a shipper (app model Cargo, goods fields). */
	static class Goods extends Keyed {
		String id, userId, goodsName;
		int type;
		String startAddress, endAddress, takeGoodsAddress, receiptGoodsAddress;
		String name, phoneNumber, consignee, consigneePhoneNumber;
		float startTon, endTon, volume;
		int number, unit;
		String note;
		float price;
		int carType;
		float carLength;
		int paymentMode;
		String validTime, createTime, updateTime;
		/** orderId of the paid order that took it */
		transient String takenBy;
	}

	/** A driver's order on goods: 0 unpaid, 1 paid, 2 loaded, 3 received, 4 commented. */
	static class Order {
		String orderId, goodsId, driverId, shipperId, channel, key, createTime, completedTime;
		int payId, state;
		float carLoad, infoFee, onlineRmb;
		/** coins reserved (state 0) or spent, in hundredths */
		int coins;
		String validCode, resId;
		long codeTime, seq;
	}

	/** A closed deal, public (app model Deal); carLoad is the CarTonnage code of the driver's car. */
	static class Deal extends Keyed {
		String startAddress, endAddress, goodsName;
		int type;
		float startTon, endTon, price;
		int carType;
		float carLength, carLoad;
		String createTime;
	}

	/** A driver's car source (app model SubmitCar). */
	static class CarSource {
		int id;
		String userId, currentLocation, hopeAddress, createTime, updateTime, contact;
		int paymentMode = -1;
		float hopePrice;
		int carType;
		float carLoad, carLength;
		String validTime;
		int deleted, orderState, publishState;
		String msg;
		ArrayList<String> carSourceContact;
	}

	/** A message to a user (app model Notification). */
	static class Note {
		int id, type, status;
		String msgId, userId, createTime, sendUser, title, content, busId;
		transient boolean delivered;
	}

	/** An evaluation of a user (becomment) by another (userId). */
	static class Comment {
		int id;
		String orderId, userId, name, head, becomment;
		int type;
		String content, createTime;
	}

	/** A coin income (type 0) or expense (type 1), in hundredths. */
	static class CoinRecord {
		int id, type, count;
		String title, content, createTime;
		transient String userId;
	}

	/** A company's invitation of a driver: state 0 open, 1 agreed, 2 refused. */
	static class Invite {
		String id, companyId, driverId;
		int state;
	}

	/** Uploaded bytes; safe ones are served to their owner only. */
	static class Upload {
		String id, ownerId, contentType;
		boolean safe;
		byte[] bytes;
	}

	/** The last reported position of a user. */
	static class Location {
		String address;
		double latitude, longitude;
		long time;
	}
}
