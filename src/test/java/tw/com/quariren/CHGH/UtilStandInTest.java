package tw.com.quariren.CHGH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.quariren.CHGH.AdapterItem.InsRegCalItem;
import tw.com.quariren.CHGH.AdapterItem.InsRegItem;
import tw.com.quariren.CHGH.AdapterItem.QueryRegDetailItem;

/** Util's web-service calls, pointed by the chgh.server setting at the hospital stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UtilStandInTest {

    private static List<String> names(List<InsRegItem> items) {
        List<String> names = new ArrayList<>();
        for (InsRegItem item : items) {
            names.add(item.getId() + " " + item.getName());
        }
        return names;
    }

    @Test
    public void subjectsAndPhysiciansComeFromTheStandIn() {
        StandIn.start();
        List<String> subjects = names(Util.getInsRegItemsByType(Util.ACTION_TYPE.SUBJECT));
        assertTrue(subjects.toString(), subjects.contains("01 內科") && subjects.contains("04 眼科"));
        List<String> doctors = names(Util.getInsRegItemsByType(Util.ACTION_TYPE.DOCTOR));
        assertTrue(doctors.toString(), doctors.contains("D001 陳大文") && doctors.contains("D005 周明德"));
    }

    @Test
    public void aBookingShowsInTheQueryAndCannotBeMadeTwice() {
        StandIn.start();
        InsRegCalItem slot = null;
        for (InsRegCalItem item : Util.getInsRegDatesByDoctor("D003")) {
            if (item.getCondition().equals(Util.DIAG_TYPE.NORMAL.getValue())) {
                slot = item;
            }
        }
        String first = Util.insertReg(slot.getDateStr(), "f134567890", slot.getNoonType(), slot.getPhysicianId(),
                slot.getSubjectId(), "19900615", "0933444555", "");
        assertTrue(first, first.contains("預約掛號成功") && first.contains(slot.getOpdRoomNum()));

        boolean found = false;
        for (QueryRegDetailItem item : Util.queryReg("F134567890", "19900615")) {
            found |= item.getDate().equals(slot.getDateStr()) && item.getPhysicianId().equals("D003");
        }
        assertTrue(found);

        String second = Util.insertReg(slot.getDateStr(), "F134567890", slot.getNoonType(), slot.getPhysicianId(),
                slot.getSubjectId(), "19900615", "0933444555", "");
        assertEquals("已掛號不可重複掛號", second);
    }
}
