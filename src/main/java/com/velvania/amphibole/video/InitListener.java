/*
 * Callback contract reporting whether loading succeeded, or failed with a reason.
 */
package com.velvania.amphibole.video;

public interface InitListener {
    /**加载成功**/
    void onLoadSuccess();

    /**加载失败**/
    void onLoadFail(String reason);
}
