package com.cn.melritia.fragment;

import com.cn.display.Logger;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.LotteryVo;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.UserInfoPrefs;
import com.ymts.wwzb.R;

/**
 * Lottery response handler that writes the new point total into prefs and the fragment's score
 * label.
 */
class MeTabFragment$2 implements ResponseCallback {
    final   MeTabFragment    fragment;


    MeTabFragment$2(MeTabFragment meTabFragment) {
        fragment = meTabFragment;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess(Object... objects) {
        try {
            // The same JSON string is parsed twice: as Result for the status and as LotteryVo for
            // the point. objects[0] must be that string.
            Result result = (Result) JsonUtil.parseJSonObject(Result.class, (String) objects[0]);
            LotteryVo lotteryVo = (LotteryVo) JsonUtil.parseJSonObject(LotteryVo.class, (String) objects[0]);
            if (result != null && result.status == 0 && lotteryVo != null) {
                long point = lotteryVo.getPoint();
                // Stored under "score" so that refreshUi and refreshData later show the same
                // value.
                UserInfoPrefs.getInstance(fragment.getActivity()).putLong("score", point);
                fragment.scoreText.setText(String.format(fragment.getString(R.string.me_userScore), String.valueOf(point)));
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

}
