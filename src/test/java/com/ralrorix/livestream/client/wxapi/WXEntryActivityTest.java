/*
 * WXEntryActivity receives a result code in BaseResp.EXTRA_ERR_CODE, and deliver builds a fresh
 * activity with it. For share callbacks, OK, user cancel and auth denied each show their own toast
 * and finish the screen, while any other code finishes it silently. With
 * BaseApplication.WX_BACK_TYPE set to LOGIN, an OK result shows nothing and leaves the screen
 * open. The static type is restored in finally, because it outlives the test.
 */
package com.ralrorix.livestream.client.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.JobTestBase;
import com.ralrorix.livestream.client.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** WeChat hands its share result to WXEntryActivity, which shows it and closes. */
public class WXEntryActivityTest extends JobTestBase {

    /**
     * Each call builds a new activity, and toasts from earlier calls remain, so checks read only
     * the latest one.
     */
    private static WXEntryActivity deliver(int errCode) {
        Intent intent = new Intent(BaseApplication.get(), WXEntryActivity.class)
                .putExtra(BaseResp.EXTRA_ERR_CODE, errCode);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void shareResultShownAndClosed() {
        WXEntryActivity entry = deliver(BaseResp.ErrCode.ERR_OK);

        assertEquals(entry.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelDeniedAndOtherResults() {
        WXEntryActivity entry = deliver(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(entry.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        deliver(BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals(entry.getString(R.string.share_faile), ShadowToast.getTextOfLatestToast());
        // Resetting clears earlier toasts, so a null afterwards proves that code -1 showed none.
        ShadowToast.reset();
        assertTrue(deliver(-1).isFinishing());   // any other code: closed without a message
        assertNull(ShadowToast.getLatestToast());

        // A callback that is not a share result shows nothing and leaves the screen open.
        BaseApplication.WX_BACK_TYPE = WXEntryActivity.LOGIN;
        try {
            assertFalse(deliver(BaseResp.ErrCode.ERR_OK).isFinishing());
            assertNull(ShadowToast.getLatestToast());
        } finally {
            BaseApplication.WX_BACK_TYPE = WXEntryActivity.SHARE;
        }
    }
}
