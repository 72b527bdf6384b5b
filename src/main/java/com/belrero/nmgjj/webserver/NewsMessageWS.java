/*
 * Article calls: list by cid, fetch one article's detail for a member, and a like call. Both
 * getArticleList overloads post to the same function code and differ only in whether pagesize and
 * page are sent. Each method returns the postToJson reply directly.
 */
package com.belrero.nmgjj.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;

import org.json.JSONObject;

public class NewsMessageWS extends CXYBaseWS {

    public NewsMessageWS(Context context) {
        super(context);
    }
    //文章详情列表
    public JSONObject getArticleList(String cid,String pagesize,String page){
        String strFunCode = "NewsMessage/getArticleList";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("cid", cid);
        params.put("pagesize", pagesize);
        params.put("page", page);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * Sends only cid, with no pagesize or page keys.
     */
    public JSONObject getArticleList(String cid){
        String strFunCode = "NewsMessage/getArticleList";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("cid", cid);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    /**
     * The member key is spelled memberid here, while thumbsUpById sends userid; the server
     * receives these exact key names.
     */
    public JSONObject getArticleDetailById(String articleId,String memberid){
        String strFunCode = "NewsMessage/getArticleDetailById";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("articleId", articleId);
        params.put("memberid", memberid);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
    //点赞
    public JSONObject thumbsUpById(String articleId,String userid){
        String strFunCode = "NewsMessage/thumbsUpById";
        String methodURL = this.GetMethodURLByFunCode(strFunCode);
        RequestParams params = getParams();
        params.put("articleId", articleId);
        params.put("userid", userid);
        return getAsyncHttpClient().postToJson(methodURL,params);
    }
}
