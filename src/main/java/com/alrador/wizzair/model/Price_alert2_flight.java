/*
 * Holds one flight found for a price alert, with the alert's id, the outbound and optional return
 * flight and date, the price and a club flag, created from a JSON entry or a Parcel and written
 * back to a Parcel.
 */
package com.alrador.wizzair.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrador.wizzair.MyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Price_alert2_flight implements Parcelable{
    /**
     * Defaults keep strings non-null and numbers at zero for one-way flights and for fields never
     * reached when JSON parsing stops early.
     */
    private String id = "", price_alert = "", flight_going = "", date_going = "", flight_returning = "", date_returning = "";
    private boolean one_way = false, xclusive_club = false;
    private double price = 0;
    private int days = 0;

    /**
     * Logs the raw JSON, then reads keys in order; the first missing one throws and leaves the
     * rest at defaults. price and xclusive_club come after the return-side block, so a round trip
     * missing "days" ends up with price 0 and xclusive_club false.
     */
    public Price_alert2_flight(JSONObject o){
        MyHelper.Log(o.toString());

        try{
            this.id = o.getString("id");
            this.price_alert = o.getString("price_alert");
            this.flight_going = o.getString("flight_going");
            this.date_going = o.getString("date_going");
            this.one_way = o.getBoolean("one_way");
            if (!this.one_way){
                this.flight_returning = o.getString("flight_returning");
                this.date_returning = o.getString("date_returning");
                this.days = o.getInt("days");
            }
            this.price = o.getDouble("price");
            this.xclusive_club = o.getBoolean("xclusive_club");

        }catch (JSONException e){
            MyHelper.Log("ERROR: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads in the exact order writeToParcel writes, with both booleans passed as 1 or 0 ints.
     */
    public Price_alert2_flight(Parcel pc){
        this.id = pc.readString();
        this.price_alert = pc.readString();
        this.flight_going = pc.readString();
        this.date_going = pc.readString();
        this.flight_returning = pc.readString();
        this.date_returning = pc.readString();
        this.one_way = pc.readInt() == 1;
        this.price = pc.readDouble();
        this.days = pc.readInt();
        this.xclusive_club = pc.readInt() == 1 ? true: false;
    }

    public String getId() {
        return id;
    }

    public String getPrice_alert() {
        return price_alert;
    }

    public String getFlight_going() {
        return flight_going;
    }

    public String getDate_going() {
        return date_going;
    }

    public String getFlight_returning() {
        return flight_returning;
    }

    public String getDate_returning() {
        return date_returning;
    }

    public boolean isOne_way() {
        return one_way;
    }

    public double getPrice() {
        return price;
    }

    public int getDays() {
        return days;
    }

    public boolean isXclusive_club() {
        return xclusive_club;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        pc.writeString(this.id);
        pc.writeString(this.price_alert);
        pc.writeString(this.flight_going);
        pc.writeString(this.date_going);
        pc.writeString(this.flight_returning);
        pc.writeString(this.date_returning);
        pc.writeInt(this.one_way ? 1 : 0);
        pc.writeDouble(this.price);
        pc.writeInt(this.days);
        pc.writeInt(this.xclusive_club ? 1 : 0);
    }

    /**
     * Found by Price_alert2 through this class's class loader when it reads its founds list.
     */
    public static final Parcelable.Creator<Price_alert2_flight> CREATOR = new Parcelable.Creator<Price_alert2_flight>() {
        public Price_alert2_flight createFromParcel(Parcel pc) {
            return new Price_alert2_flight(pc);
        }

        @Override
        public Price_alert2_flight[] newArray(int i) {
            return new Price_alert2_flight[i];
        }
    };
}
