/*
 * Builds each request URL by appending a fixed API path to PublicData.getServerUrl(), then passes
 * the caller's parameter map and OkHttp Callback to Net.doPost. The server URL is read on every
 * call, so a change to it applies to the next request. Results and failures reach the caller only
 * through the Callback. The class keeps no state besides its shared instance.
 */
package com.alvevex.lcx.Http;

import com.alvevex.lcx.Public.PublicData;

import java.util.HashMap;

import okhttp3.Callback;

public class WZHHttp {
    /**
     * Public and assignable, so any code can replace or clear the shared instance; getData
     * recreates it when it is null.
     */
    public static WZHHttp wzhHttp = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static WZHHttp getData(){
        if (wzhHttp == null){
            wzhHttp = new WZHHttp();
        }
        return wzhHttp;
    }

    public void getZtDeatai(HashMap hashMap, Callback callback){
        String url = PublicData.getServerUrl()+"/api/works/detail";
        Net.doPost(url,hashMap,callback);
    }

    public void setFlags(HashMap hashMap, Callback callback){
        String url = PublicData.getServerUrl()+"/api/flags/handle";
        Net.doPost(url,hashMap,callback);
    }
    public void getMoreZTList(HashMap hashMap, Callback callback){
        String url = PublicData.getServerUrl()+"/api/works/list";
        Net.doPost(url,hashMap,callback);
    }
    public void getPersonList(HashMap hashMap,Callback callback){
        String url = PublicData.getServerUrl()+"/api/author/list";
        Net.doPost(url,hashMap,callback);
    }
    public void collHandle(HashMap hashMap,Callback callback){
        String url = PublicData.getServerUrl()+"/api/coll/handle";
        Net.doPost(url,hashMap,callback);
    }
    public void collectword(HashMap hashMap, Callback callback){
        String url = PublicData.getServerUrl()+"/api/collectword/collect";
        Net.doPost(url,hashMap,callback);
    }
    public void jubao(HashMap hashMap,Callback callback){
        String url = PublicData.getServerUrl()+"/api/report/add";
        Net.doPost(url,hashMap,callback);
    }

    /**
     * 删除碑贴
     */
    public void delTiezi(HashMap hashMap,Callback callback){
        String url = PublicData.getServerUrl()+"/api/circle/del";
        Net.doPost(url,hashMap,callback);
    }
    /**
     * Takes the same map and callback as delTiezi but posts to the user path instead of the circle
     * path.
     */
    public void delTieziAndUser(HashMap hashMap,Callback callback){
        String url = PublicData.getServerUrl()+"/api/user/slient";
        Net.doPost(url,hashMap,callback);
    }
    /*获取碑帖类型*/
    public void getTermType(HashMap hashMap,Callback callback){
        String url = PublicData.getServerUrl()+"/api/term/tags";
        Net.doPost(url,hashMap,callback);
    }
    /*获取碑帖类型详情*/
    public void getTermList(HashMap hashMap,Callback callback){
        String url = PublicData.getServerUrl()+"/api/term/list";
        Net.doPost(url,hashMap,callback);
    }

}
