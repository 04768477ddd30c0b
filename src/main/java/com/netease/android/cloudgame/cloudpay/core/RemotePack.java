/*
 * Splits strings into Base64 chunks of up to 390 characters and reassembles them, without
 * encryption. encode frames each chunk as "count,id,chunk" and hands it to the delegate's
 * onEncode. decode buffers chunks that share an id until count chunks have arrived, then joins
 * them, Base64-decodes the result and passes it to onDecode. The last id, count and buffer are
 * shared state between decode calls. A delegate must be set first, or either direction throws
 * IllegalArgumentException.
 */
package com.netease.android.cloudgame.cloudpay.core;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.cloudpay.api.IPack;

import java.util.ArrayList;
import java.util.Random;

/**
 * pack没有加密，只用于分包
 */
public final class RemotePack implements IPack {
    public @Nullable OnResult mDelegate = null;
    /**
     * utf-8编码
     */
    public static final String UTF8 = "utf-8";
    /**
     * Reassembly state for the message currently being received; cleared when a new id appears or
     * a message completes.
     */
    public String mLastMessageId = "";
    public int mLastPackageNum = 0;
    public ArrayList<String> mDecodeBuffer = new ArrayList<>();

    /**
     * 获取分包ID
     *
     * @return 4位十六进制ID
     */
    private String getMessageId() {
        Random random = new Random();
        StringBuilder temp = new StringBuilder();
        while (temp.length() < 4)
        {
            temp.append(Integer.toHexString(random.nextInt()));
        }
        return temp.toString().substring(0,4);
    }

    private void resetDecodeCache() {
        mDecodeBuffer.clear();
        mLastMessageId = "";
        mLastPackageNum = 0;
    }

    @Override
    public void decode(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The Base64 alphabet and the hex id contain no commas, so a valid frame always splits
        // into exactly three parts.
        String[] split = data.split(",");
        if (split.length != 3) {
            return;
        }
        // An unparseable count falls back to 1, so that chunk is treated as a complete message on
        // its own.
        int packageNumInt = 1;
        try {
            packageNumInt = Integer.parseInt(split[0]);
        } catch (NumberFormatException e) {
        }
        if (packageNumInt == 0) {
            return;
        }
        String messageId = split[1];
        String packageData = split[2];
        // A chunk with a different id discards any partially buffered message; chunks are assumed
        // to arrive in order.
        if (!messageId.equals(mLastMessageId)) {
            resetDecodeCache();
        }

        mLastMessageId = messageId;
        mLastPackageNum = packageNumInt;
        mDecodeBuffer.add(packageData);

        // For example, a count of 3 completes on the third buffered chunk, and the chunks are
        // joined in arrival order.
        if (mDecodeBuffer.size() >= packageNumInt) {
            StringBuilder temp = new StringBuilder();
            for (String item : mDecodeBuffer) {
                temp.append(item);
            }

            // decoding
            if (mDelegate != null) {
                try {
                    // A decode failure is only printed; the cache is still reset below.
                    mDelegate.onDecode(new String(Base64.decode(temp.toString().getBytes(UTF8), Base64.NO_WRAP),UTF8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resetDecodeCache();
            } else {
                // Throwing here leaves the buffer filled.
                throw  new IllegalArgumentException("please init application and activity before calling");
            }
        }
    }

    @Override
    public void encode(String data) {

        //增加分包ID
        //增加分包长度
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String dataB64 = "";
        try {
            dataB64 = new String(Base64.encode(data.getBytes(UTF8),Base64.NO_WRAP),UTF8);
        } catch (Exception e) {
            return;
        }
        int length = dataB64.length();
        // Ceiling division: 800 characters gives 800/390 = 2 plus 1 for the remainder, so 3 chunks
        // covering 0–390, 390–780 and 780–800.
        int packageNum = length / 390 + (length % 390 == 0 ? 0 : 1);
        // One id is shared by all chunks of this message so the receiver can group them.
        String messId = getMessageId();

        int i = 0;
        while (i < packageNum) {
            // 发送此对象
            int start = i * 390;
            // ++i advances the loop and gives the end bound; the last chunk is cut at length.
            int end = Math.min(++i * 390, length);
            if (mDelegate != null) {
                // Each chunk is framed as, for example, "3,1a2b,<chunk>".
                mDelegate.onEncode(String.format("%s,%s,%s",packageNum,messId,
                        dataB64.substring(start, end)));
            } else {
                // With no delegate, this throws on the first chunk, so nothing is sent.
                throw  new IllegalArgumentException("please init application and activity before calling");
            }
        }
    }

    @Override
    public void setDelegate(OnResult delegate) {
        this.mDelegate = delegate;
    }
}
