/*
 * Holds one person's record as eighteen string fields with plain getters and setters. Parcelable
 * lets the record travel in an Intent or Bundle between screens. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor reads them back in that same order. Android
 * rebuilds the object through CREATOR. No setter checks its value, so any field may be null or
 * empty.
 */
package com.rennemex.hangzhou.cooperative.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member or non-member as findMemberInfo / findIMemberInfo return it; every field is text.
 */
public class PersonalMode implements Parcelable {
    /**
     * writeToParcel and the Parcel constructor both follow this declaration order. A field added
     * here must be added at the same position in both, or every later value lands in the wrong
     * field.
     */
    private String memberName;
    private String memberSex;
    private String idNumber;
    private String memberPhone;
    private String memberPhoneFull;
    private String area;
    private String address;
    private String operatorName;
    private String payWay;
    private String baseMoney;
    private String ethnic;
    private String memberStatus;
    private String industry;
    private String scale;
    private String unit;
    private String signUrlHeadPhoto;
    private String signUrlNationPhoto;
    private String signApplyPhoto;

    /**
     * Each getter returns the stored reference as it is. It is null when the field was never set
     * or was written to the parcel as null.
     */
    public String getMemberName() {
        return memberName;
    }

    /**
     * Each setter stores the value as given, with no trimming, format check or null check.
     */
    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberSex() {
        return memberSex;
    }

    public void setMemberSex(String memberSex) {
        this.memberSex = memberSex;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public String getMemberPhoneFull() {
        return memberPhoneFull;
    }

    public void setMemberPhoneFull(String memberPhoneFull) {
        this.memberPhoneFull = memberPhoneFull;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getBaseMoney() {
        return baseMoney;
    }

    public void setBaseMoney(String baseMoney) {
        this.baseMoney = baseMoney;
    }

    public String getEthnic() {
        return ethnic;
    }

    public void setEthnic(String ethnic) {
        this.ethnic = ethnic;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSignUrlHeadPhoto() {
        return signUrlHeadPhoto;
    }

    public void setSignUrlHeadPhoto(String signUrlHeadPhoto) {
        this.signUrlHeadPhoto = signUrlHeadPhoto;
    }

    public String getSignUrlNationPhoto() {
        return signUrlNationPhoto;
    }

    public void setSignUrlNationPhoto(String signUrlNationPhoto) {
        this.signUrlNationPhoto = signUrlNationPhoto;
    }

    public String getSignApplyPhoto() {
        return signApplyPhoto;
    }

    public void setSignApplyPhoto(String signApplyPhoto) {
        this.signApplyPhoto = signApplyPhoto;
    }

    /**
     * The no-argument constructor leaves every field null until its setter is called.
     */
    public PersonalMode() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. All fields share one type,
     * so a mismatch raises no error and silently shifts each later value into the neighbouring
     * field, for example the phone into the full-phone field.
     */
    protected PersonalMode(Parcel in) {
        memberName = in.readString();
        memberSex = in.readString();
        idNumber = in.readString();
        memberPhone = in.readString();
        memberPhoneFull = in.readString();
        area = in.readString();
        address = in.readString();
        operatorName = in.readString();
        payWay = in.readString();
        baseMoney = in.readString();
        ethnic = in.readString();
        memberStatus = in.readString();
        industry = in.readString();
        scale = in.readString();
        unit = in.readString();
        signUrlHeadPhoto = in.readString();
        signUrlNationPhoto = in.readString();
        signApplyPhoto = in.readString();
    }

    /**
     * writeString accepts null and readString gives it back as null, so unset fields keep their
     * null through the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberName);
        dest.writeString(memberSex);
        dest.writeString(idNumber);
        dest.writeString(memberPhone);
        dest.writeString(memberPhoneFull);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeString(operatorName);
        dest.writeString(payWay);
        dest.writeString(baseMoney);
        dest.writeString(ethnic);
        dest.writeString(memberStatus);
        dest.writeString(industry);
        dest.writeString(scale);
        dest.writeString(unit);
        dest.writeString(signUrlHeadPhoto);
        dest.writeString(signUrlNationPhoto);
        dest.writeString(signApplyPhoto);
    }

    /**
     * Zero declares no file descriptors in the parcel, which holds only strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild PersonalMode objects
     * and arrays. newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<PersonalMode> CREATOR = new Creator<PersonalMode>() {
        @Override
        public PersonalMode createFromParcel(Parcel in) {
            return new PersonalMode(in);
        }

        @Override
        public PersonalMode[] newArray(int size) {
            return new PersonalMode[size];
        }
    };
}
