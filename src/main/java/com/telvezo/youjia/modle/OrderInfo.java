/*
 * Carries one booking as the server returns it, with employee, class, user, coupon, time and pay
 * fields, every value kept as a string. OrderInfoParser fills one from each resultList entry and
 * adds it to the reply's dataList, typed as ResponseData. As a Parcelable it can go into an Intent
 * or Bundle, so writeToParcel and CREATOR must walk the fields in one shared order.
 */
package com.telvezo.youjia.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo extends ResponseData implements Parcelable {
	public String resume;
	public String employeeId;
	public String employeeName;
	public String bigClassId;
	public String bigClassName;
	public String smallClassId;
	public String smallClassName;
	public String payment;
	public String orderTime;
	public String otherRequest;
	public String couponName;
	public String couponValue;
	public String salary;
	public String bookId;
	public String userId;
	public String userName;
	public String phone;
	public String address;
	public String booktime;
	public String couponId;
	public String companyId;
	public String icon;
	public String sex;
	public String age;
	public String salaryUnit;
	public String tn;
	public OrderInfo() {
	}
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Twenty-four strings are written one after another with no field names, so the reader can
		// tell them apart only by position. Example: writing phone before userName here without
		// changing createFromParcel would put the phone number into userName.
		out.writeString(employeeId);
		out.writeString(employeeName);
		out.writeString(bigClassId);
		out.writeString(bigClassName);
		out.writeString(smallClassId);
		out.writeString(smallClassName);
		out.writeString(payment);
		out.writeString(orderTime);
		out.writeString(otherRequest);
		out.writeString(couponName);
		out.writeString(couponValue);
		out.writeString(salary);
		out.writeString(bookId);
		out.writeString(userId);
		out.writeString(userName);
		out.writeString(phone);
		out.writeString(address);
		out.writeString(booktime);
		out.writeString(couponId);
		out.writeString(companyId);
		out.writeString(icon);
		out.writeString(sex);
		out.writeString(age);
		out.writeString(salaryUnit);
	
	}
	
public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		
		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}

		@Override
		public OrderInfo createFromParcel(Parcel source) {

			// Starts from a blank OrderInfo and assigns each string in write order; a null that
			// writeString stored reads back as null.
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.employeeId = source.readString();
			orderInfo.employeeName = source.readString();
			orderInfo.bigClassId = source.readString();
			orderInfo.bigClassName = source.readString();
			orderInfo.smallClassId = source.readString();
			orderInfo.smallClassName = source.readString();
			orderInfo.payment = source.readString();
			orderInfo.orderTime = source.readString();
			orderInfo.otherRequest = source.readString();
			orderInfo.couponName = source.readString();
			orderInfo.couponValue = source.readString();
			orderInfo.salary = source.readString();
			orderInfo.bookId = source.readString();
			orderInfo.userId = source.readString();
			orderInfo.userName = source.readString();
			orderInfo.phone = source.readString();
			orderInfo.address = source.readString();
			orderInfo.booktime = source.readString();
			orderInfo.couponId = source.readString();
			orderInfo.companyId = source.readString();
			orderInfo.icon = source.readString();
			orderInfo.sex = source.readString();
			orderInfo.age = source.readString();
			orderInfo.salaryUnit = source.readString();
			return orderInfo;
		}
	};

	
}
