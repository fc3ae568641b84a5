package tw.com.quariren.CHGH.AdapterItem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * A drug id and its picture, kept as the encoded bytes stored in DrugPic.drug_blob. The item
 * holds its own copy of the bytes, so callers may recycle a bitmap right after storing it.
 */
public class DrugPicItem {
    private String drug_id;
    private byte[] drug_pic;

    public DrugPicItem(String drugId) {
        this.drug_id = drugId;
    }

    public String getDrugId() {
        return drug_id;
    }

    public void setDrugPic(byte[] drugPic) {
        this.drug_pic = drugPic;
    }

    /**
     * Encodes the bitmap as JPEG, like the pictures the server sends. A null bitmap clears the
     * picture.
     */
    public void setDrugPic(Bitmap bitmap) {
        if (bitmap == null) {
            this.drug_pic = null;
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        this.drug_pic = stream.toByteArray();
    }

    public byte[] getDrugPicByteArray() {
        return drug_pic;
    }

    /**
     * Decodes a new bitmap on each call. Null when there is no picture or it cannot be decoded.
     */
    public Bitmap getDrugPicBitmap() {
        if (drug_pic == null || drug_pic.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(drug_pic, 0, drug_pic.length);
    }
}
