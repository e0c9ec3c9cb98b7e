/*
 * Carries one worker profile from the server as plain strings, such as age, careerTime,
 * certificate, salary, score, servicePlace and serviceScope. PersonInfoParser builds one from each
 * resultList entry and puts it in the reply's dataList. The class can also travel between Android
 * components through writeToParcel and CREATOR, which must agree on field order.
 */
package com.telvezo.youjia.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonInfo extends ResponseData implements Parcelable {
	public String age;
	public String careerTime;
	public String className;
	public String certificate;
	public String companyId;
	public String employeeId;
	public String employeeName;
	public String icon;
	public String isBook;
	public String introduction;
	public String sex;
	public String salary;
	public String salaryUnit; 
	public String servicePlace;
	public String serviceScope;
	public String score;
	public String smallClassId;
	public String resume;
	public String payment;
	public PersonInfo() {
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
		// Nineteen strings are written by position only. A field added here must be read at the
		// same spot in createFromParcel, or every later field shifts by one.
		out.writeString(age);
		out.writeString(careerTime);
		out.writeString(className);
		out.writeString(certificate);
		out.writeString(companyId);
		out.writeString(employeeId);
		out.writeString(employeeName);
		out.writeString(icon);
		out.writeString(isBook);
		out.writeString(introduction);
		out.writeString(sex);
		out.writeString(salary);
		out.writeString(salaryUnit);
		out.writeString(servicePlace);
		out.writeString(serviceScope);
		out.writeString(score);
		out.writeString(smallClassId);
		out.writeString(resume);
		out.writeString(payment);
	
	}
	
public static final Parcelable.Creator<PersonInfo> CREATOR = new Parcelable.Creator<PersonInfo>() {
		
		@Override
		public PersonInfo[] newArray(int size) {
			return new PersonInfo[size];
		}

		@Override
		public PersonInfo createFromParcel(Parcel source) {

			// Builds a fresh profile and copies the nineteen strings back in the order they were
			// written.
			PersonInfo personInfo = new PersonInfo();
			personInfo.age = source.readString();
			personInfo.careerTime = source.readString();
			personInfo.className = source.readString();
			personInfo.certificate = source.readString();
			personInfo.companyId = source.readString();
			personInfo.employeeId = source.readString();
			personInfo.employeeName = source.readString();
			personInfo.icon = source.readString();
			personInfo.isBook = source.readString();
			personInfo.introduction = source.readString();
			personInfo.sex = source.readString();
			personInfo.salary = source.readString();
			personInfo.salaryUnit = source.readString();
			personInfo.servicePlace = source.readString();
			personInfo.serviceScope = source.readString();
			personInfo.score = source.readString();
			personInfo.smallClassId = source.readString();
			personInfo.resume = source.readString();
			personInfo.payment = source.readString();
			return personInfo;
		}
	};

	
}
