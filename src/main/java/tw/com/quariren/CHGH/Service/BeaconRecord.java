/*
 * Pairs a beacon with the time it last triggered a notification; BeaconService keeps these in
 * MyApplication.beaconMap, keyed by minor, to throttle repeats.
 */
package tw.com.quariren.CHGH.Service;

import java.util.Date;

import org.altbeacon.beacon.Beacon;

public class BeaconRecord {


	private Beacon beacon;

	private Date datetime;

    public Beacon getBeacon() {
        return beacon;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }
}
