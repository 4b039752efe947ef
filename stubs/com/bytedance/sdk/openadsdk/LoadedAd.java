package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AdStandIn;

/**
 * Stand-in state of one ad the CSJ/GroMore stand-in loaded (not a vendor class): its slot, its
 * placeholder view, ready until shown or destroyed; it answers as the ad's mediation manager.
 */
final class LoadedAd implements MediationBaseManager {
    /** The interaction type the stand-in ads answer: any but 4, the download type the project checks. */
    static final int INTERACTION_TYPE = 2;
    final Context context;
    final AdSlot slot;
    private final MediationAdEcpmInfo ecpm;
    private final MediationAdLoadInfo loadInfo;
    private boolean shown;
    private boolean destroyed;
    private View view;

    LoadedAd(Context context, AdSlot slot, int adType) {
        this.context = context;
        this.slot = slot;
        ecpm = new MediationAdEcpmInfo("pangle", slot.codeId, String.valueOf(AdStandIn.PRICE));
        loadInfo = new MediationAdLoadInfo("pangle", adType, slot.codeId);
    }

    /** Marks the ad shown; false when it was not ready (shown already or destroyed). */
    boolean show() {
        if (!isReady()) {
            return false;
        }
        shown = true;
        return true;
    }

    /** The ad's placeholder: express views sized by the express size (dp), others by the image size (px). */
    View view(boolean express) {
        if (view == null) {
            float density = context.getResources().getDisplayMetrics().density;
            view = express
                    ? AdStandIn.placeholder(context, Math.round(slot.expressWidth * density), Math.round(expressHeight() * density))
                    : AdStandIn.placeholder(context, slot.imageWidth, slot.imageHeight);
        }
        return view;
    }

    /** The express height in dp; an auto height (0) renders as a 16:9 creative. */
    float expressHeight() {
        return slot.expressHeight > 0 ? slot.expressHeight : slot.expressWidth * 9 / 16;
    }

    @Override
    public boolean isReady() {
        return !shown && !destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public List<MediationAdEcpmInfo> getCacheList() {
        return isReady() ? Collections.singletonList(ecpm) : new ArrayList<>();
    }

    @Override
    public MediationAdEcpmInfo getShowEcpm() {
        return shown ? ecpm : null;
    }

    @Override
    public List<MediationAdLoadInfo> getAdLoadInfo() {
        return Collections.singletonList(loadInfo);
    }

    @Override
    public List<MediationAdEcpmInfo> getMultiBiddingEcpm() {
        return Collections.singletonList(ecpm);
    }

    @Override
    public MediationAdEcpmInfo getBestEcpm() {
        return ecpm;
    }
}
