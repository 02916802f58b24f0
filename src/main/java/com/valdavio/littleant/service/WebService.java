/*
 * Sends the app's requests to a remote service. Each public method fills a map with a method entry
 * that names a server operation, adds that operation's arguments as strings, and passes the map
 * and a caller-supplied ObjectRequest to a private request helper. The helper wraps the whole map
 * as one JSON string in a single params field, adds identity headers and a base URL from App, and
 * enqueues the request on the app's shared request queue. The reply type is fixed by each
 * ObjectRequest's generics as a QXResponse of a model, a list, a number, a flag or a raw
 * JSONObject. Instances are cached per application context through getInsance, and an instance
 * built without a context drops every request. findCourseByAccount, findVideoById and
 * findCourseByCourseId use the e-learning URL and the lighter four-argument helper; the other
 * methods use the main one.
 */
package com.valdavio.littleant.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valdavio.littleant.App;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.ARRedEnvelopesInfo;
import com.valdavio.littleant.modle.AntLevel;
import com.valdavio.littleant.modle.Apk;
import com.valdavio.littleant.modle.AreaARRedEnvelope;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.Book;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.ClassGroup;
import com.valdavio.littleant.modle.ClassRoom;
import com.valdavio.littleant.modle.ClazzPushSubject;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.CloudFilePermission;
import com.valdavio.littleant.modle.CloudFileShare;
import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.modle.DisconnectedVclass;
import com.valdavio.littleant.modle.Duel;
import com.valdavio.littleant.modle.ElCourse;
import com.valdavio.littleant.modle.ElVideo;
import com.valdavio.littleant.modle.Equipment;
import com.valdavio.littleant.modle.Evaluation;
import com.valdavio.littleant.modle.ExmOverallStatistics;
import com.valdavio.littleant.modle.ExmPaper;
import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.modle.ExmScoreRanking;
import com.valdavio.littleant.modle.Expression;
import com.valdavio.littleant.modle.Favorite;
import com.valdavio.littleant.modle.FuzzyHomeworkItem;
import com.valdavio.littleant.modle.Gift;
import com.valdavio.littleant.modle.GiftGiven;
import com.valdavio.littleant.modle.Grade;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.modle.HomeworkInfo;
import com.valdavio.littleant.modle.KnowledgeClassRecommend;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.LiveCover;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.LocationInfo;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Notes;
import com.valdavio.littleant.modle.PBClazz;
import com.valdavio.littleant.modle.PPTOpenInfo;
import com.valdavio.littleant.modle.PageBadge;
import com.valdavio.littleant.modle.PersonalCenter;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.modle.Quiz;
import com.valdavio.littleant.modle.RecentSubjects;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.Resouce;
import com.valdavio.littleant.modle.School;
import com.valdavio.littleant.modle.SearchLiveInfo;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Statistics;
import com.valdavio.littleant.modle.Structure;
import com.valdavio.littleant.modle.StructureMember;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.modle.Student;
import com.valdavio.littleant.modle.StudyTrack;
import com.valdavio.littleant.modle.SubjectAnswer;
import com.valdavio.littleant.modle.Talk;
import com.valdavio.littleant.modle.TeachPlans;
import com.valdavio.littleant.modle.TeachSchedule;
import com.valdavio.littleant.modle.TeacherSpace;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicComment;
import com.valdavio.littleant.modle.UserAntLevel;
import com.valdavio.littleant.modle.UserEquipment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.modle.Video;
import com.valdavio.littleant.modle.VirtualClass;
import com.valdavio.littleant.modle.VirtualClassVo;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.utils.Pagination;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one Context and sends every endpoint call through a request helper. The constructor is
 * private, so instances come only from getInsance, and the static map keeps one instance per
 * application context.
 */
public class WebService {
    /**
     * Application context the instance was created with, or null for the fallback instance. Both
     * request helpers and getVersion test it first, so with null every endpoint call does nothing
     * and the version reads as 0.
     */
    private Context mContext;
    /**
     * Cache from application context to its instance. getInsance stores only application contexts
     * as keys, so several activities of one app resolve to the same entry. Nothing in this class
     * removes an entry once it is stored.
     */
    private static Map<Context,WebService> sMap = new HashMap<>();


    /**
     * Reads the installed versionCode from PackageManager for the context's own package name.
     * Returns 0 when there is no context or when the lookup throws; the stack trace is printed and
     * swallowed, so callers cannot tell a failed lookup from version 0. request sends the result
     * as the version header, so versionCode 57 goes out as the text 57.
     */
    public int getVersion(){
        int versionCode = 0;
        if (mContext != null) {
            try {
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * 私有化
     * @param context
     */
    private WebService(Context context) {
        // getInsance passes either an application context or null here, so this instance never
        // holds an activity.
        this.mContext = context;
    }

    /**
     * Returns the shared instance for the caller's application context and creates and caches it
     * on first use. Two activities of the same app get the same object. A null context, or one
     * whose application context is null, gets a new uncached instance with no context. Two such
     * calls with null return two distinct objects, and every request made through them is silently
     * dropped.
     */
    public static WebService getInsance(Context context) {
        // Falls back before getApplicationContext() would be called on null, so a null argument
        // never throws here.
        if(context==null||context.getApplicationContext()==null){
            return new WebService(null);
        }
        // Using the application context as the key keeps a short-lived caller context out of the
        // static map.
        Context appliactionContext = context.getApplicationContext();
        if(sMap.containsKey(appliactionContext)){
            return sMap.get(appliactionContext);
        }else{
            sMap.put(appliactionContext,new WebService(appliactionContext));
            return sMap.get(appliactionContext);
        }
    }

    /**
     * Main send path for all but the three e-learning calls. It sets the tag, the URL
     * App.WEBSERVICE_URL, the wrapped params and the headers, then enqueues the request and calls
     * onRequestStart. With no context it does nothing at all: the request is never enqueued and
     * onRequestStart is not called. Every caller in this class passes this as the tag, so all
     * requests made through one instance share one tag.
     */
    private void request(Map<String, String> params, ObjectRequest<?,?> request,Object tag) {
        if (mContext != null) {
            request.setTag(tag);
            request.setRequestUrl(App.WEBSERVICE_URL);
            if (params != null) {
                // The whole map becomes one form field. A login call is sent as
                // params={"method":"login","username":...,"password":...}. With fastjson's default
                // settings a null value is left out of the JSON, so a null argument arrives as a
                // missing key rather than an empty one.
                Map<String, String> prs = new HashMap<String, String>();
                prs.put("params", JSON.toJSONString(params));
                // Logs only the method entry under the xgw2 tag. The other arguments are not
                // logged here.
                Log.d("xgw2", "mater:" + params.get("method"));
                request.setParams(prs);
            }
            // LinkedHashMap keeps the headers in the order they are put.
            Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
            // accessUser is added only when a user is logged in, so calls made before login carry
            // no accessUser header. The uid is turned into text by string concatenation.
            if (App.getInstance(mContext).getLoginUsers() != null) {
                requestHeaders.put("accessUser", App.getInstance(mContext).getLoginUsers()
                        .getColUid() + "");
            }
            // machine comes from MsgService.getDeviceUUID and version from getVersion, so a failed
            // version lookup is sent as 0. machineType is the fixed text android.
            requestHeaders.put("machine", MsgService.getDeviceUUID(mContext));
            requestHeaders.put("version", getVersion()+"");
            requestHeaders.put("machineType","android");
            request.setHeaders(requestHeaders);
            // Tag, URL, params and headers are all set first, because the request can start on the
            // queue's network thread as soon as it is added.
            App.getInstance(mContext).getVolleyUtils().getRequestQueue().add(request);
            // onRequestStart runs on the calling thread after the request is already queued.
            request.onRequestStart();
        }
    }


    /**
     * Base URL for the e-learning endpoints. findCourseByAccount, findVideoById and
     * findCourseByCourseId pass it to the four-argument request helper.
     */
    public String getElearningUrl(){
        return App.ELWEBSERVICE_URL;
    }

    /**
     * Four-argument send path, used only with getElearningUrl(). It wraps params the same way as
     * the main path but logs nothing and sends fewer headers. It reads getLoginUsers() without a
     * null check, so a user must be logged in before any of the three e-learning calls, or a
     * NullPointerException is thrown. With no context it still does nothing.
     */
    private void request(Map<String, String> params, ObjectRequest<?,?> request,Object tag,String url) {
        if (mContext != null) {
            request.setTag(tag);
            request.setRequestUrl(url);
            if (params != null) {
                Map<String, String> prs = new HashMap<String, String>();
                prs.put("params", JSON.toJSONString(params));
                request.setParams(prs);
            }
            Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
            requestHeaders.put("accessUser", App.getInstance(mContext).getLoginUsers().getColUid() + "");
            // Connection: close is sent only when SDK_INT is above HONEYCOMB_MR2, that is on API
            // 14 and later. The header asks the server to close the connection after the response
            // instead of keeping it open.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                requestHeaders.put("Connection", "close");
            }
            requestHeaders.put("accessUser", App.getInstance(mContext).getLoginUsers().getColUid() + "");
            // Unlike the main path, no machine, version or machineType header is set here.
            request.setHeaders(requestHeaders);
            App.getInstance(mContext).getVolleyUtils().getRequestQueue().add(request);
            request.onRequestStart();
        }
    }


    /**
     * Password login. Sends username and password as given, without hashing in this class, and
     * expects a LoginUser back. The face-id overload further down also uses method login but sends
     * userFaceId instead, so the two payloads differ only in their keys.
     */
    public void login(ObjectRequest<LoginUser, QXResponse<LoginUser>> request, String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "login");
        params.put("username", username);
        params.put("password", password);
        request(params, request,this);
    }

    /**
     * Sends only ident and no pageNo, so the whole to-do list comes back at once as a List of
     * Course.
     */
    public void getToDoHomeworkList(ObjectRequest<Course, QXResponse<List<Course>>> request, String ident) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudentToDoHomeworkList");
        params.put("ident", ident);
        request(params, request,this);
    }

    /**
     * Paged counterpart to the to-do list. pager must be non-null, or this throws before anything
     * is queued. Its page number goes out as text, so page 2 is sent as 2.
     */
    public void getDoneHomeworkList(ObjectRequest<Course, QXResponse<List<Course>>> request, String ident,
                                    Pagination pager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserHomeworkInfoList");
        params.put("ident", ident);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * 获取我的蚂蚁币总数
     */
    public void getUserAntBoinCount(ObjectRequest<Integer, QXResponse<Integer>> request, String ident) {
        // Sends ident alone. The count comes back as an Integer inside the QXResponse.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserAntBoinCount");
        params.put("ident", ident);
        request(params, request,this);
    }

    /**
     * 获取某一天作业详情(学生端)
     *
     * @param request
     * @param ident    学生id
     * @param useDate  日期
     * @param courceId 课程id
     * @param clazzId  班级id
     */
    public void getHomeworkInfo(ObjectRequest<HomeworkInfo, QXResponse<HomeworkInfo>> request, String ident,
                                String useDate, String courceId, String clazzId) {
        // All four arguments go in as given, and a null one is dropped from the JSON. The key here
        // is courceId, while getHomeworkSubjectAnswers uses courseId, so copy the exact key when
        // adding a similar call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHomeworkInfo");
        params.put("ident", ident);
        params.put("useDate", useDate);
        params.put("courceId", courceId);
        params.put("clazzId", clazzId);
        request(params, request,this);
    }

    /**
     * Sends ident, type and the pager's page number. type is passed through as text and is not
     * checked against any set of values here.
     */
    public void getVclassList(ObjectRequest<VirtualClass, QXResponse<List<VirtualClass>>> request, String ident,
                              String type, Pagination pager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getVclassLis");
        params.put("ident", ident);
        params.put("type", type);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * Unpaged: one ident in, the full List of VirtualClassVo out.
     */
    public void getCurrentVirtualClasses(ObjectRequest<VirtualClassVo, QXResponse<List<VirtualClassVo>>> request,
                                         String ident) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getCurrentVirtualClasses");
        params.put("ident", ident);
        request(params, request,this);
    }

    /**
     * Sends nothing but the method entry, so the body names no user. The accessUser header is
     * still added whenever someone is logged in.
     */
    public void getOpenCurrentVirtualClasses(ObjectRequest<VirtualClassVo, QXResponse<List<VirtualClassVo>>> request) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getOpenCurrentVirtualClasses");
        request(params, request,this);
    }

    /**
     * Paged by pagination.getPageNo(). A null pagination throws a NullPointerException before the
     * request is built.
     */
    public void getVideos(ObjectRequest<Video, QXResponse<List<Video>>> request, String ident, Pagination pagination) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getVideos");
        params.put("ident", ident);
        params.put("pageNo", pagination.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * Same shape as getVideos under method getBooks. The list is typed as Book.
     */
    public void getBooks(ObjectRequest<Book, QXResponse<List<Book>>> request, String ident, Pagination pagination) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getBooks");
        params.put("ident", ident);
        params.put("pageNo", pagination.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * Looks up by vid only. The caller is identified only through the accessUser header, not in
     * the body.
     */
    public void getStudentsByVid(ObjectRequest<Users, QXResponse<List<Users>>> request, String vid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudentsByVid");
        params.put("vid", vid);
        request(params, request,this);
    }

    /**
     * Paged by the Pagination object. It must be non-null.
     */
    public void getEvaluations(ObjectRequest<Evaluation, QXResponse<List<Evaluation>>> request, String ident,
                               Pagination pagination) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getEvaluations");
        params.put("ident", ident);
        params.put("pageNo", pagination.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * The page number arrives already as text, so the caller formats it. Methods that take a
     * Pagination format it themselves.
     */
    public void getTeachPlansForUser(ObjectRequest<TeachPlans, QXResponse<List<TeachPlans>>> request, String ident,
                                     String pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeachPlansForUser");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request,this);
    }

    /**
     * Short form without from. The overload below adds that key and is otherwise the same.
     */
    public void getClassToDoSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, String ident,
                                     String vid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClassToDoSubjects");
        params.put("ident", ident);
        params.put("vid", vid);
        request(params, request,this);
    }

    /**
     * Adds from to the payload. Passing null for from produces the same JSON as the shorter
     * overload, because fastjson drops null values by default.
     */
    public void getClassToDoSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, String ident,
                                     String from, String vid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClassToDoSubjects");
        params.put("ident", ident);
        params.put("from", from);
        params.put("vid", vid);
        request(params, request,this);
    }

    // 获取笔记本列表
    public void getNotesByUser(ObjectRequest<Notes, QXResponse<List<Notes>>> request, String ident, String pageNo) {
        // pageNo is sent exactly as the caller's text, with no check that it is numeric.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getNotesByUser");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request,this);
    }

    // 新建笔记本
    public void createNotes(ObjectRequest<Long, QXResponse<Long>> request, String ident, String title) {
        // The result is typed as Long. Every payload value in this class is a String, so the id
        // must be turned into text before it is passed back as an argument such as notesId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createNotes");
        params.put("ident", ident);
        params.put("title", title);
        request(params, request,this);
    }

    // 添加图片到笔记本
    public void addPictureNotesItemToNotes(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident,
                                           String notesId, String picturePath) {
        // Only picturePath is sent, as text inside the JSON body. No image data is attached by
        // this method.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addPictureNotesItemToNotes");
        params.put("ident", ident);
        params.put("notesId", notesId);
        params.put("picturePath", picturePath);
        request(params, request,this);
    }

    // 获取学生做错的题
    public void getStudentWrongSubjectsCategories(ObjectRequest<TeachSchedule, QXResponse<List<TeachSchedule>>> request,
                                                  String ident, String pageNo) {
        // Paged by the caller's pageNo text. The list comes back typed as TeachSchedule, not as
        // PushSubject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudentWrongSubjectsCategories");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request,this);
    }

    // 获取学生课程下收错的题
    public void getStudentWrongSubjectsByTeachScheduleId(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request,
                                                         String ident, String teachScheduleId) {
        // Unpaged: every PushSubject for the given teachScheduleId comes back in one list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudentWrongSubjectsByTeachScheduleId");
        params.put("ident", ident);
        params.put("teachScheduleId", teachScheduleId);
        request(params, request,this);
    }

    // 获取话题列表（即班级秀列表）
    public void getTopics(ObjectRequest<Topic, QXResponse<List<Topic>>> request, String ident, String pageNo) {
        // Paged by caller text. Returns Topic items for ident.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTopics");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request,this);
    }

    // 获取自己参与的话题
    public void getTopicsByUserId(ObjectRequest<Topic, QXResponse<List<Topic>>> request, String ident, String pageNo) {
        // Same payload shape as getTopics under method getTopicsByUserId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTopicsByUserId");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request,this);
    }

    // 按类型获取话题
    public void getTopicsByType(ObjectRequest<Topic, QXResponse<List<Topic>>> request, String ident, String type,
                                String pageNo) {
        // Adds a free-text type to the getTopics payload. type is not validated here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTopicsByType");
        params.put("ident", ident);
        params.put("type", type);
        params.put("pageNo", pageNo);
        request(params, request,this);
    }

    // 获取老师所有班级
    public void getTeacherClasses(ObjectRequest<String, QXResponse<List<String>>> request, String ident) {
        // The result is a List of String, so each class arrives as raw text for the caller to
        // interpret.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeacherClasses");
        params.put("ident", ident);
        request(params, request,this);
    }

    /**
     * Same shape as getTeacherClasses: ident in, a List of String out.
     */
    public void getTeachScheduleByIdent(ObjectRequest<String, QXResponse<List<String>>> request, String ident) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeachScheduleByIdent");
        params.put("ident", ident);
        request(params, request,this);
    }

    /**
     * 获取导学
     *
     * @param request
     * @param ident
     * @param pageNo
     */
    public void getTeachScheduls(ObjectRequest<TeachSchedule, QXResponse<List<TeachSchedule>>> request, String ident,
                                 String pageNo) {
        // Paged by the caller's pageNo text. The list is typed as TeachSchedule.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeachScheduls");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request,this);
    }

    /**
     * 获取导学下的教案
     *
     * @param request
     * @param ident
     * @param teachScheduleId
     * @param pager
     */
    public void getTeachPlans(ObjectRequest<TeachPlans, QXResponse<List<TeachPlans>>> request, String ident,
                              String teachScheduleId, Pagination pager) {
        // Combines ident and teachScheduleId with the pager's page number. pager must be non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeachPlans");
        params.put("ident", ident);
        params.put("teachScheduleId", teachScheduleId);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * 获取推送备课习题
     *
     * @param request
     * @param ident
     * @param teachScheduleId
     * @param pagination
     */
    public void getAddedSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, String ident,
                                 String teachScheduleId, Pagination pagination) {
        // Same keys as getTeachPlans, but the list is typed as PushSubject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getAddedSubjects");
        params.put("ident", ident);
        params.put("teachScheduleId", teachScheduleId);
        params.put("pageNo", pagination.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * 推送作业
     *
     * @param request
     * @param ident
     * @param sids
     * @param clazzIds
     * @param dateTime
     */
    public void publishHomeworkSubject(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident, String sids,
                                       String clazzIds, String dateTime) {
        // sids and clazzIds are single strings, so several ids must be joined by the caller. This
        // method passes them on unchanged. dateTime is not parsed or checked here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "publishHomeworkSubject");
        params.put("ident", ident);
        params.put("sids", sids);
        params.put("clazzIds", clazzIds);
        params.put("dateTime", dateTime);
        request(params, request,this);
    }

    /**
     * 获取作业习题
     *
     * @param request
     * @param ident
     * @param clazzId
     * @param dateTime
     * @param pager
     */
    public void getHomeworkSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, String ident,
                                    String clazzId, String dateTime, Pagination pager) {
        // Sends clazzId and dateTime together with ident and the page number. pager must be
        // non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHomeworkSubjects");
        params.put("ident", ident);
        params.put("clazzId", clazzId);
        params.put("dateTime", dateTime);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * @param request
     * @param sid
     * @param clazzId
     * @param courseId
     * @param dateTime
     */
    public void getHomeworkSubjectAnswers(ObjectRequest<SubjectAnswer, QXResponse<List<SubjectAnswer>>> request,
                                          String sid, String clazzId, String courseId, String dateTime) {
        // No ident key in this payload, so the caller reaches the server only through the
        // accessUser header. All four filters are passed through as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHomeworkSubjectAnswers");
        params.put("sid", sid);
        params.put("clazzId", clazzId);
        params.put("courseId", courseId);
        params.put("dateTime", dateTime);
        request(params, request,this);
    }

    /**
     * 批改作业
     *
     * @param request
     * @param stuCorrent
     */
    public void corretHomework(ObjectRequest<Boolean, QXResponse<Boolean>> request, String stuCorrent) {
        // stuCorrent is one opaque string passed straight through. batchCorretHomework sends its
        // homeSubjectCorrectInfos the same way.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "corretHomework");
        params.put("stuCorrent", stuCorrent);
        request(params, request,this);
    }

    /**
     * 提交录音备注
     *
     * @param request
     * @param hrid  答案ID
     * @param audio
     */
    public void addHomeResultAudio(ObjectRequest<Boolean, QXResponse<Boolean>> request, String hrid, String audio) {
        // audio travels as a text field of the JSON body, next to the answer id hrid. No file is
        // attached by this method.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addHomeResultAudio");
        params.put("hrid", hrid);
        params.put("audio", audio);
        request(params, request,this);
    }

    /**
     * 根据班级邀请码获取学生
     *
     * @param request
     * @param clazzCode
     */
    public void getStudentsByClazzCode(ObjectRequest<Student, QXResponse<List<Student>>> request, String clazzCode) {
        // The only input is the class invite code. The result is typed as a List of Student, not
        // Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudentsByClazzCode");
        params.put("clazzCode", clazzCode);
        request(params, request,this);
    }

    /**
     * 分享导学
     *
     * @param request
     * @param toUids
     * @param name
     * @param path
     */
    public void shareTeachPlan(ObjectRequest<Boolean, QXResponse<Boolean>> request, String toUids, String name,
                               String path) {
        // toUids carries all recipients in one string. name and path describe the shared item as
        // text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "shareTeachPlan");
        params.put("toUids", toUids);
        params.put("name", name);
        params.put("path", path);
        request(params, request,this);
    }

    /**
     * 添加链接话题
     *
     * @param request
     * @param ident
     * @param content
     * @param cover
     * @param title
     * @param linkAddress
     */
    public void addLinkTopic(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident, String content,
                             String cover, String title, String linkAddress) {
        // Five text fields go in unchanged. A null cover or linkAddress is dropped from the JSON
        // rather than sent empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addLinkTopic");
        params.put("ident", ident);
        params.put("content", content);
        params.put("cover", cover);
        params.put("title", title);
        params.put("linkAddress", linkAddress);
        request(params, request,this);
    }

    /**
     * ident only. The contacts come back as a List of Users.
     */
    public void getUserContacts(ObjectRequest<Users, QXResponse<List<Users>>> request, String ident) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserContacts");
        params.put("ident", ident);
        request(params, request,this);
    }

    public void getUserContactsContainFriendShip(ObjectRequest<Users, QXResponse<List<Users>>> request, String ident) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserContacts");
        params.put("ident", ident);
        request(params, request,this);
    }

    /**
     * Sends ident and newPassword as given. No old password is part of this payload, and no
     * hashing happens in this class.
     */
    public void changePassword(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "changePassword");
        params.put("ident", ident);
        params.put("newPassword", newPassword);
        request(params, request, this);
    }

    /**
     * No arguments beyond the method entry. Returns the full grade list.
     */
    public void getGlobalGrade(ObjectRequest<Grade, QXResponse<List<Grade>>> request) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getGlobalGrade");
        request(params, request,this);
    }

    /**
     * No arguments beyond the method entry. Returns the full course list.
     */
    public void getGlobalCourse(ObjectRequest<Course, QXResponse<List<Course>>> request) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getGlobalCourse");
        request(params, request,this);
    }

    /**
     * 获取课本
     *
     * @param request
     * @param ident
     * @param gradeId
     * @param courseId
     * @param publisher
     * @param pager
     */
    public void getBooksByGradeAndCourseAndPublisher(ObjectRequest<Book, QXResponse<List<Book>>> request, String ident,
                                                     String gradeId, String courseId, String publisher, Pagination pager) {
        // Any of the three filters may be null and is then left out of the JSON. pager is
        // required.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getBooksByGradeAndCourseAndPublisher");
        params.put("ident", ident);
        params.put("gradeId", gradeId);
        params.put("courseId", courseId);
        params.put("publisher", publisher);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request,this);
    }

    public void getVideosByGradeAndCourse(ObjectRequest<Video, QXResponse<List<Video>>> request, String ident,
                                          String gradeId, String courseId, Pagination pager) {
        // Like getBooksByGradeAndCourseAndPublisher but without publisher, typed as Video.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getVideosByGradeAndCourse");
        params.put("ident", ident);
        params.put("gradeId", gradeId);
        params.put("courseId", courseId);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request,this);
    }

    /**
     * 更换头像
     *
     * @param request
     * @param ident
     * @param avatar
     */
    public void upadteAvatar(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident, String avatar) {
        // avatar is passed as text, so this sends an avatar reference, not image bytes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "upadteAvatar");
        params.put("ident", ident);
        params.put("avatar", avatar);
        request(params, request,this);
    }

    /**
     * The Topic is serialized into topicJson, and then serialized again as part of params. It
     * therefore reaches the server as a JSON string nested inside JSON with its quotes escaped,
     * for example params={"method":"addTopic","topicJson":"{\"content\":...}"}. The same Topic is
     * serialized a second time only for the log line. The reply is an Integer.
     */
    public void addTopic(ObjectRequest<Integer, QXResponse<Integer>> request, Topic topic) {
        Log.d("kk", "addTopic: .....");
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addTopic");
        params.put("topicJson", JSON.toJSONString(topic));
        Log.d("kk","topic:"+JSON.toJSONString(topic));
        request(params, request,this);
    }

    /**
     * All three values are passed through as text. voiceTopicResultType is not checked here.
     */
    public void updateVoiceTopicResult(ObjectRequest<Boolean, QXResponse<Boolean>> request, String topicId,
                                       String voiceTopicResult, String voiceTopicResultType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateVoiceTopicResult");
        params.put("topicId", topicId);
        params.put("voiceTopicResult", voiceTopicResult);
        params.put("voiceTopicResultType", voiceTopicResultType);
        request(params, request,this);
    }

    /**
     * 删除班级秀
     *
     * @param request
     * @param ident
     * @param topicId
     */
    public void deleteTopic(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident, long topicId) {
        // topicId is a long here and is turned into text, so 42 is sent as 42. praiseForTopic
        // takes the id as a String instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteTopic");
        params.put("ident", ident);
        params.put("topicId", "" + topicId);
        request(params, request,this);
    }

    /**
     * 删除班级秀评论
     *
     * @param request
     * @param ident
     * @param topicCommentId
     */
    public void deleteTopicComment(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident, long topicCommentId) {
        // Same long-to-text conversion as deleteTopic, under the key topicCommentId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteTopicComment");
        params.put("ident", ident);
        params.put("topicCommentId", "" + topicCommentId);
        request(params, request,this);
    }

    /**
     * 批量批改作业
     *
     * @param request
     * @param homeSubjectCorrectInfos
     */
    public void batchCorretHomework(ObjectRequest<Boolean, QXResponse<Boolean>> request, String homeSubjectCorrectInfos) {
        // One opaque string carries every correction. The caller builds it; nothing here splits or
        // checks it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "batchCorretHomework");
        params.put("homeSubjectCorrectInfos", homeSubjectCorrectInfos);
        request(params, request,this);
    }

    /**
     * 赞
     *
     * @param request
     * @param ident
     * @param topicId
     */
    public void praiseForTopic(ObjectRequest<Boolean, QXResponse<Boolean>> request, String ident, String topicId) {
        // ident and topicId as text. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "praiseForTopic");
        params.put("ident", ident);
        params.put("topicId", topicId);
        request(params, request,this);
    }

    /**
     * 取消赞
     *
     * @param request
     * @param ident
     * @param topicId
     */
    public void cancelPraiseForTopic(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                                     String ident, String topicId) {
        // Mirror of praiseForTopic under method cancelPraiseForTopic, with the same two keys.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "cancelPraiseForTopic");
        params.put("ident", ident);
        params.put("topicId", topicId);
        request(params, request, this);
    }

    /**
     * Returns the created TopicComment rather than a flag. A null toUserId is left out of the
     * JSON.
     */
    public void addTopicCommentAndResponse2(
            ObjectRequest<TopicComment, QXResponse<TopicComment>> request,
            String ident, String toUserId, String topicId, String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addTopicCommentAndResponse2");
        params.put("ident", ident);
        params.put("toUserId", toUserId);
        params.put("topicId", topicId);
        params.put("content", content);
        request(params, request,this);
    }

    /**
     * Returns a single Topic, not a list.
     */
    public void getTopicById(ObjectRequest<Topic, QXResponse<Topic>> request, String topicId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTopicById");
        params.put("topicId", topicId);
        request(params, request,this);
    }

    /**
     * 获取最新版本
     *
     * @param request
     * @param type
     * @param version
     */
    public void checkForUpdates(ObjectRequest<Apk, QXResponse<Apk>> request, String type, String version) {
        // The caller supplies version as text. Separately, request adds this app's versionCode as
        // the version header.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "checkForUpdates");
        params.put("type", type);
        params.put("version", version);
        request(params, request,this);
    }

    /**
     * Like checkForUpdates but without a version key. The only version this call carries is the
     * version header added by request.
     */
    public void checkForUpdates2(ObjectRequest<Apk, QXResponse<Apk>> request, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "checkForUpdates2");
        params.put("type", type);
        request(params, request,this);
    }

    /**
     * Adds ident to the checkForUpdates2 payload.
     */
    public void checkForUpdates3(ObjectRequest<Apk, QXResponse<Apk>> request, String ident, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "checkForUpdates3");
        params.put("ident", ident);
        params.put("type", type);
        request(params, request,this);
    }

    /**
     * 删除已经推送的作业
     *
     * @param request
     * @param ident
     * @param clazzId
     * @param subjectIds
     * @param dateTime
     */
    public void deleteHomeworkSubjects(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                                       String ident, String clazzId, String subjectIds, String dateTime) {
        // subjectIds is one joined string. clazzId and dateTime narrow what is removed, and each
        // is passed as given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteHomeworkSubjects");
        params.put("ident", ident);
        params.put("clazzId", clazzId);
        params.put("subjectIds", subjectIds);
        params.put("dateTime", dateTime);
        request(params, request,this);
    }

    public void getRecentSubjectsList(ObjectRequest<RecentSubjects, QXResponse<List<RecentSubjects>>> request,
                                      String ident, Pagination page) {
        // The page text is built as "" + page.getPageNo(), which gives the same text as
        // getPageNo() + "". The overload below adds a type key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getRecentSubjectsList");
        params.put("ident", ident);
        params.put("pageNo", "" + page.getPageNo());
        request(params, request, this);
    }

    public void getRecentSubjectsList(ObjectRequest<RecentSubjects, QXResponse<List<RecentSubjects>>> request, String ident,
                                      String type, Pagination page) {
        // Adds type to the getRecentSubjectsList payload. A null type gives the same JSON as the
        // shorter overload.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getRecentSubjectsList");
        params.put("ident", ident);
        params.put("type", type);
        params.put("pageNo", "" + page.getPageNo());
        request(params, request, this);
    }

    /**
     * Combines another teacher's id with dateTime and a page. The caller's own ident goes in as
     * well.
     */
    public void getOtherTeacherSubjects(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request, String ident,
                                        String teacherId, String dateTime, Pagination page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getOtherTeacherSubjects");
        params.put("ident", ident);
        params.put("teacherId", teacherId);
        params.put("dateTime", dateTime);
        params.put("pageNo", "" + page.getPageNo());
        request(params, request, this);
    }

    /**
     * Same keys as getOtherTeacherSubjects; the list is typed as TeachPlans.
     */
    public void getOtherTeacherTeachPlans(ObjectRequest<TeachPlans, QXResponse<List<TeachPlans>>> request, String ident,
                                          String teacherId, String dateTime, Pagination page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getOtherTeacherTeachPlans");
        params.put("ident", ident);
        params.put("teacherId", teacherId);
        params.put("dateTime", dateTime);
        params.put("pageNo", "" + page.getPageNo());
        request(params, request, this);
    }

    /**
     * Returns the created TeachSchedule object rather than an id.
     */
    public void addTeachSchedule(ObjectRequest<TeachSchedule, QXResponse<TeachSchedule>> request, String ident, String title) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addTeachSchedule");
        params.put("ident", ident);
        params.put("title", title);
        request(params, request, this);
    }

    /**
     * subjectsIds is one joined string. No ident key is sent.
     */
    public void copySubjects(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                             String teachScheduleId, String subjectsIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "copySubjects");
        params.put("teachScheduleId", teachScheduleId);
        params.put("subjectsIds", subjectsIds);
        request(params, request, this);
    }

    /**
     * teachplanIds is one joined string, in the same shape as copySubjects.
     */
    public void copyTeachPlans(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                               String teachScheduleId, String teachplanIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "copyTeachPlans");
        params.put("teachScheduleId", teachScheduleId);
        params.put("teachplanIds", teachplanIds);
        request(params, request, this);
    }

    /**
     * 获取学校某一周，老师上传了几次导学信息
     */
    public void getSchoolWeekUploadTeachplansCount(ObjectRequest<Integer, QXResponse<Integer>> request, String schoolId) {
        // Only schoolId is sent. No date is part of the payload, so the week is not chosen by this
        // client.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSchoolWeekUploadTeachplansCount");
        params.put("schoolId", schoolId);
        request(params, request, this);
    }

    /**
     * 获取学校某一周，老师上传了几条习题
     */
    public void getSchoolWeekUploadSubjectsCount(ObjectRequest<Integer, QXResponse<Integer>> request, String schoolId) {
        // Same shape as the teach-plan count, under method getSchoolWeekUploadSubjectsCount.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSchoolWeekUploadSubjectsCount");
        params.put("schoolId", schoolId);
        request(params, request, this);
    }

    /**
     * 获取学校教师，授教班级数
     */
    public void getSchoolTeachingClassCount(ObjectRequest<Integer, QXResponse<Integer>> request, String schoolId) {
        // schoolId only. The count comes back as an Integer.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSchoolTeachingClassCount");
        params.put("schoolId", schoolId);
        request(params, request, this);
    }

    /**
     * 获取某天的教材信息
     *
     * @param request
     * @param ident
     * @param dateTime
     * @param pager
     */
    public void getTeachPlansByDate(ObjectRequest<TeachPlans, QXResponse<List<TeachPlans>>> request,
                                    String ident, String dateTime, Pagination pager) {
        // dateTime is passed through as text without parsing. The page comes from pager.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeachPlansByDate");
        params.put("ident", ident);
        params.put("dateTime", dateTime);
        params.put("pageNo", "" + pager.getPageNo());
        request(params, request, this);
    }

    /**
     * 获取学校正在上课的班级列表
     *
     * @param schoolId
     */
    public void getSchoolCurrentVirtureClasses(ObjectRequest<String, QXResponse<List<String>>> request, String schoolId) {
        // The result is a List of String, so each class is raw text for the caller to read.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSchoolCurrentVirtureClasses");
        params.put("schoolId", schoolId);
        request(params, request, this);
    }

    /**
     * 获取在线课堂历史消息
     *
     * @param request
     * @param vid
     * @param pager
     */
    public void getOnlineClassMessage(ObjectRequest<Message, QXResponse<List<Message>>> request, String vid, Pagination pager) {
        // "" + vid turns a null vid into the text null instead of leaving the key out.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getOnlineClassMessage");
        params.put("vid", "" + vid);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 获取某个话题的Topic列表
     *
     * @param request 异步网络请求对象
     * @param huatiId
     * @param pager
     */
    public void getTopicsByHuatiId(ObjectRequest<Topic, QXResponse<List<Topic>>> request,
                                   String huatiId, Pagination pager) {
        // huatiId + "" turns a null id into the text null. A null pager throws.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTopicsByHuatiId");
        params.put("huatiId", huatiId + "");
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 获取话题的详情
     *
     * @param request
     * @param huatiId
     */
    public void getHuatiInfo(ObjectRequest<JSONObject, QXResponse<JSONObject>> request, String huatiId) {
        // The result is a raw fastjson JSONObject, so fields are read by key rather than through a
        // model class. A null huatiId is sent as the text null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHuatiInfo");
        params.put("huatiId", huatiId + "");
        request(params, request, this);
    }

    /**
     * 学生端,获取学生已回答和未回答的Quiz
     */
    public void getUserRquestedQuizes(ObjectRequest<Quiz, QXResponse<List<Quiz>>> request,
                                      String ident,
                                      Pagination pager

    ) {
        // ident and page. The list is typed as Quiz.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserRquestedQuizes");
        params.put("ident", ident);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 学生端,获取学生已回答Quiz
     */
    public void getUserAnsweredQuized(ObjectRequest<Quiz, QXResponse<List<Quiz>>> request,
                                      String ident,
                                      Pagination pager
    ) {
        // Same payload as getUserRquestedQuizes; only the method entry differs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserAnsweredQuized");
        params.put("ident", ident);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 取得某个问题的回复
     */
    public void getQuizAnswerMessages(ObjectRequest<Message, QXResponse<List<Message>>> request,
                                      String quizId,
                                      Pagination pager
    ) {
        // quizId and page. The replies come back as Message items.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getQuizAnswerMessages");
        params.put("quizId", quizId);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 取得某个问题的回复(按照时间降序排序)
     */
    public void getQuizAnswerMessagesDesc(ObjectRequest<Message, QXResponse<List<Message>>> request,
                                          String quizId,
                                          Pagination pager
    ) {
        // Same payload as getQuizAnswerMessages; only the method entry differs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getQuizAnswerMessagesDesc");
        params.put("quizId", quizId);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }


    /**
     * sid and page. The list is typed as Quiz.
     */
    public void getAnsweredQuizBySid(ObjectRequest<Quiz, QXResponse<List<Quiz>>> request, String sid, Pagination pager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getAnsweredQuizBySid");
        params.put("sid", sid);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * antcoinCount is text and is not checked here, so a negative or non-numeric value is sent
     * unchanged.
     */
    public void changeAntCoinCount(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                                   String ident,        //当前用户的id
                                   String quizId,       //Quiz的id
                                   String antcoinCount  //给出的蚂蚁币数量
    ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "changeAntCoinCount");
        params.put("ident", ident);
        params.put("quizId", quizId);
        params.put("antcoinCount", antcoinCount);
        request(params, request, this);
    }

    /**
     * 取得已提交作业全部学生
     */
    public void getHomeworkSubmitUsers(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String teacherId,      //老师id
            String courseId,       //班级课程id
            String clazzId,        //班级id
            String useDate
    ){
        // No state key. getHomeworkUsers below adds one to filter the students.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHomeworkSubmitUsers");
        params.put("teacherId",teacherId);
        params.put("courseId", courseId);
        params.put("clazzId",clazzId);
        params.put("useDate",useDate);
        request(params, request, this);
    }

    /**
     * 取得作业全部学生
     */
    public void getHomeworkUsers(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String teacherId,      //老师id
            String courseId,       //班级课程id
            String clazzId,        //班级id
            String useDate,
            String state           //未提交 未批改 已批改
    ){
        // state is free text. The three states listed in its comment are not enforced here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHomeworkUsers");
        params.put("teacherId",teacherId);
        params.put("courseId", courseId);
        params.put("clazzId",clazzId);
        params.put("useDate",useDate);
        params.put("state",state);
        request(params, request, this);
    }

    /**
     * 取得作业详情(提交方式二)
     */
    public void getHomeworkSubjectAnswersByUserId(ObjectRequest<SubjectAnswer, QXResponse<List<SubjectAnswer>>> request,
                                                  String userId,
                                                  String clazzId,
                                                  String courseId,
                                                  String dateTime){
        // Looks up by userId rather than ident, with clazzId, courseId and dateTime passed
        // through.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHomeworkSubjectAnswersByUserId");
        params.put("userId", userId);
        params.put("clazzId", clazzId);
        params.put("courseId", courseId);
        params.put("dateTime", dateTime);
        request(params, request, this);
    }

    /**
     * 取得作业详情(提交方式二)
     */
    public void getHomeworkSubjectAnswersByUserIdAndState(ObjectRequest<SubjectAnswer, QXResponse<List<SubjectAnswer>>> request,
                                                          String userId,
                                                          String clazzId,
                                                          String courseId,
                                                          String dateTime,
                                                          String state){
        // Adds state to the getHomeworkSubjectAnswersByUserId payload. A null state is dropped
        // from the JSON.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHomeworkSubjectAnswersByUserIdAndState");
        params.put("userId",userId);
        params.put("clazzId",clazzId);
        params.put("courseId",courseId);
        params.put("dateTime",dateTime);
        params.put("state",state);
        request(params, request, this);
    }

    /**
     * 添加课程表
     */
    public void addTalk(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                        String ident,
                        Talk talk
    ){
        // The Talk is serialized with DisableCircularReferenceDetect, so an object reached twice
        // is written out in full each time instead of as a $ref marker. The Talk passed in must
        // therefore contain no reference cycle. The result is nested as escaped JSON text under
        // talkJson, and the same serialization is repeated for the log line.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addTalk");
        params.put("ident",ident);
        params.put("talkJson", JSON.toJSONString(talk,SerializerFeature.DisableCircularReferenceDetect)+"");
        Log.d("xgw2",JSON.toJSONString(talk,SerializerFeature.DisableCircularReferenceDetect)+"");
        request(params, request, this);

    }

    /**
     * 获取用户的课程表
     */
    public void getUserTalks(ObjectRequest<Talk, QXResponse<List<Talk>>> request,
                             String ident,
                             Pagination pager
    ){
        // ident and page. The list is typed as Talk.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserTalks");
        params.put("ident",ident);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 取得全部KCT知识点
     */
    public void getAllKnowledgePoints(ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> request
    ){
        // No arguments beyond the method entry. Returns every KnowledgePoint in one list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getAllKnowledgePoints");
        request(params, request, this);
    }

    /**
     * 按章节获取练习题
     */
    public void getUserSubjectsByKnowledgePoint(ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request,
                                                String ident,
                                                String pointId,
                                                String isOwmer,
                                                Pagination pager
    ){
        // pointId + "" sends a null id as the text null. isOwmer is passed through as text. pager
        // is required.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserSubjectsByKnowledgePoint");
        params.put("ident",ident);
        params.put("pointId", pointId + "");
        params.put("isOwmer", isOwmer);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 获取学生所有装备
     */
    public void getUserEquipments(ObjectRequest<UserEquipment, QXResponse<List<UserEquipment>>> request,
                                  String ident
    ){
        // ident only. The list is typed as UserEquipment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserEquipments");
        params.put("ident",ident);
        request(params, request, this);
    }

    /**
     * 获取全部装备列表
     */
    public void getAllEquipment(ObjectRequest<Equipment, QXResponse<List<Equipment>>> request
    ){
        // No arguments. Returns the full Equipment list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getAllEquipment");
        request(params, request, this);
    }

    /**
     * 创建决斗
     */
    public void addDuel(ObjectRequest<Long, QXResponse<Long>> request,
                        String ident,
                        String userIds,
                        String sids,
                        String equipmentId
    ){
        // userIds and sids are joined strings. The created duel comes back as a Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addDuel");
        params.put("ident",ident);
        params.put("userIds", userIds);
        params.put("sids", sids);
        params.put("equipmentId", equipmentId);
        request(params, request, this);
    }

    /**
     * 获取决斗
     */
    public void getUserDuels(ObjectRequest<Duel, QXResponse<List<Duel>>> request,
                             String ident,
                             Pagination pager
    ){
        // ident and page. The list is typed as Duel.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserDuels");
        params.put("ident",ident);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 拒绝决斗
     */
    public void refuseDuel(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                           String userId,
                           String toUserId,
                           String duelId,
                           String equipmentId
    ){
        // No ident key. The refusing user goes in as userId and the other side as toUserId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "refuseDuel");
        params.put("userId",userId);
        params.put("toUserId", toUserId);
        params.put("duelId", duelId);
        params.put("equipmentId", equipmentId);
        request(params, request, this);
    }

    /**
     * 在练习册中添加习题集合
     */
    public void recommendSubjects(ObjectRequest<Integer, QXResponse<Integer>> request,
                                  String ident,
                                  String sids
    ){
        // sids is one joined string. The reply is an Integer rather than a flag.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "recommendSubjects");
        params.put("ident",ident);
        params.put("sids", sids);
        request(params, request, this);
    }

    /**
     * 获取课堂的讲义
     */
    public void getHandOutsByVid(ObjectRequest<HandOut, QXResponse<List<HandOut>>> request,
                                 String vid,
                                 String pageNo
    ){
        // vid and the caller's page text. The list is typed as HandOut.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHandOutsByVid");
        params.put("vid",vid);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }


    /**
     * 获取我的笔记列表
     */
    public void getNotesItemsByNoteId(ObjectRequest<HandOut, QXResponse<List<HandOut>>> request,
                                      String noteId,
                                      Pagination pager){
        // Typed as HandOut, like the class handouts. pager must be non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getNotesItemsByNoteId");
        params.put("noteId",noteId);
        params.put("pageNo", pager.getPageNo() + "");
        request(params, request, this);
    }

    /**
     * 删除某个笔记/文件夹
     */
    public void  deleteNotesItem(ObjectRequest<Boolean, QXResponse<Boolean>> request,
                                 String ident,
                                 String notesItemId
    ) {
        // ident together with a single notesItemId. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteNotesItem");
        params.put("ident", ident);
        params.put("notesItemId", notesItemId);
        request(params, request, this);
    }

    /**
     * 获取决斗
     */
    public void getUserDuelsByType(
            ObjectRequest<Duel, QXResponse<List<Duel>>> request,
            String ident,            //用户id
            String type,             //类型
            Pagination pager
    ){
        // Adds a free-text type to the getUserDuels payload.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserDuelsByType");
        params.put("ident",ident);
        params.put("type", type);
        params.put("pageNo", pager.getPageNo()+"");
        request(params, request, this);
    }

    /**
     * 通过知识点获取私人非官方微课
     */
    public void getMaterialsByKnowledgePointId(
            ObjectRequest<Material, QXResponse<List<Material>>> request,
            String pointId,          //知识点ID
            String type,             //类型
            Pagination pager
    ){
        // Overload without userId. The one below adds that key and is otherwise the same.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMaterialsByKnowledgePointId");
        params.put("pointId",pointId);
        params.put("type",type);
        params.put("pageNo", pager.getPageNo()+"");

        request(params, request, this);
    }

    /**
     * 通过知识点获取私人非官方微课(带id)
     */
    public void getMaterialsByKnowledgePointId(
            ObjectRequest<Material, QXResponse<List<Material>>> request,
            String userId,           //用户ID
            String pointId,          //知识点ID
            String type,             //类型
            Pagination pager
    ){
        // Adds userId to the payload of the shorter overload. A null userId makes the two payloads
        // identical.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMaterialsByKnowledgePointId");
        params.put("userId",userId);
        params.put("pointId",pointId);
        params.put("type",type);
        params.put("pageNo", pager.getPageNo()+"");
        request(params, request, this);
    }

    /**
     * 获得微课材料
     */
    public void getMaterialInfoBySubjectId(
            ObjectRequest<JSONObject, QXResponse<JSONObject>> request,
            String subjectId
    ){
        // The result is a raw JSONObject read by key, not a Material model.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMaterialInfoBySubjectId");
        params.put("subjectId",subjectId);
        request(params, request, this);

    }

    /**
     * 复制材料
     */
    public void copyMaterialToSchedule(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,          //用户ID
            String materiaIds,      //材料IDs
            String scheduleId       //计划本Id
    ){
        // The full params map, including userId and every id, is logged under tag kk before
        // sending. materiaIds is one joined string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "copyMaterialToSchedule");
        params.put("userId",userId);
        params.put("materiaIds",materiaIds);
        params.put("scheduleId",scheduleId);
        Log.d("kk", "params:" + params.toString());
        request(params, request, this);
    }

    /**
     * 获得微课材料（通过计划本）
     */
    public void getMaterialsBySheduleId(
            ObjectRequest<Material, QXResponse<List<Material>>> request,
            String scheduleId,//计划本ID
            String pageNo     //页数
    ){

        // scheduleId and the caller's page text. The list is typed as Material.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMaterialsBySheduleId");
        params.put("scheduleId",scheduleId);
        params.put("pageNo",pageNo);
        request(params, request, this);

    }

    /**
     * 获取知识点课堂推荐
     */
    public void getKnowledgeClassRecommend(
            ObjectRequest<KnowledgeClassRecommend, QXResponse<List<KnowledgeClassRecommend>>> request,
            long uid,
            Pagination pager
    ){
        // uid is a long and is turned into text, so 1001 is sent as 1001. pager must be non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getKnowledgeClassRecommend");
        params.put("uid", uid+"");
        params.put("pageNo", pager.getPageNo()+"");
        request(params, request, this);
    }

    /**
     * 创建微课记录
     */
    public void addWeikeMaterial(
            ObjectRequest<Long, QXResponse<Long>> request,
            String ident,            //用户ID
            String materialJson      //微课JSON
    ){
        // materialJson is already JSON text from the caller, so like topicJson in addTopic it ends
        // up nested and escaped inside params. The new record comes back as a Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addWeikeMaterial");
        params.put("ident",ident);
        params.put("materialJson",materialJson);
        request(params, request, this);
    }

    /**
     * 获得全部礼物
     */
    public void getGift(
            ObjectRequest<Gift, QXResponse<List<Gift>>> request
    ){
        // No arguments. Returns the full Gift list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getGift");
        request(params, request, this);
    }

    /**
     * 获得用户等级
     */
    public void getUserAntLevel(
            ObjectRequest<AntLevel, QXResponse<AntLevel>> request,
            String ident             //用户ID
    ){
        // Returns an AntLevel. getUserAntLevelByUserId returns a UserAntLevel instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserAntLevel");
        params.put("ident",ident);
        request(params, request, this);
    }

    /**
     * 获得用户收到的礼物集合
     */
    public void getMyReceivedGift(
            ObjectRequest<Map<String,Object>, QXResponse<List<Map<String,Object>>>> request,
            String uid,             //用户ID
            String vid              //课堂ID
    ){
        // Each list element is a loose Map of String to Object rather than a model class, so
        // callers read it by key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMyReceivedGift");
        params.put("uid",uid);
        params.put("vid",vid);
        request(params, request, this);
    }

    /**
     * 获得收到的某种礼物的信息
     */
    public void getMyReceivedGiftByGid(
            ObjectRequest<GiftGiven, QXResponse<List<GiftGiven>>> request,
            String uid,             //用户ID
            String vid,             //课堂ID
            String gid
    ){
        // Narrows getMyReceivedGift by gid. The list is typed as GiftGiven.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMyReceivedGiftByGid");
        params.put("uid",uid);
        params.put("vid",vid);
        params.put("gid",gid);
        request(params, request, this);
    }

    /**
     * 获取用户在课堂的讲义
     */
    public void getHandOutsByVidAndUid(
            ObjectRequest<HandOut, QXResponse<List<HandOut>>> request,
            String vid,             //课堂ID
            String uid,             //用户ID
            Pagination pager        //页数
    ){
        // vid, uid and the pager's page. The list is typed as HandOut.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getHandOutsByVidAndUid");
        params.put("vid",vid);
        params.put("uid",uid);
        params.put("pageNo", pager.getPageNo()+"");
        request(params, request, this);
    }

    /**
     * 加入自己的笔记
     */
    public void addHandOutNote(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String handoutId,       //讲义ID
            String uid,             //用户ID
            String path,            //文件地址
            String type             //文件类型
    ){
        // path and type describe one file as text. addHandOutNoteList sends several paths in one
        // string instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addHandOutNote");
        params.put("handoutId",handoutId);
        params.put("uid",uid);
        params.put("path",path);
        params.put("type",type);
        request(params, request, this);
    }

    /**
     * 获得用户直播列表
     */
    public void getLiveInfos(
            ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> request,
            String userId,
            Pagination pager
    ){
        // userId and page. The list is typed as LiveInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getLiveInfos");
        params.put("userId", userId);
        params.put("pageNo", pager.getPageNo()+"");
        request(params, request, this);
    }

    /**
     * 获得直播课封面
     */
    public void getLiveCover(
            ObjectRequest<LiveCover, QXResponse<LiveCover>> request,
            String userId
    ){
        // Returns a single LiveCover for userId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getLiveCover");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 更换直播课封面
     */
    public void useLiveCover(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String cover
    ){
        // cover is text, so this sends a reference, not image data.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "useLiveCover");
        params.put("userId", userId);
        params.put("cover", cover);
        request(params, request, this);
    }

    /**
     * 判断有无非法退出课堂的信息
     *
     **/
    public void getDisconnectedClass(
            ObjectRequest<DisconnectedVclass, QXResponse<DisconnectedVclass>> request,
            String userId
    ){
        // userId + "" sends a null id as the text null. The reply is a single DisconnectedVclass.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getDisconnectedClass");
        params.put("userId", userId + "");
        request(params, request, this);
    }

    /**
     * 关闭课堂
     *
     **/
    public void closeVirtureClass(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String vid
    ){
        // Both values are concatenated with "", so a null becomes the text null.
        // closeVirtureClassAndAddToBlackList sends them raw, so there a null is dropped instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "closeVirtureClass");
        params.put("userId", userId + "");
        params.put("vid", vid + "");
        request(params, request, this);
    }

    /**
     * 通过uuid得到红包详情
     */
    public void getRedEnvelopesByUUID(
            ObjectRequest<RedEnvelopes, QXResponse<RedEnvelopes>> request,
            String uuid
    ){
        // uuid + "" sends a null uuid as the text null. The reply is a single RedEnvelopes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getRedEnvelopesByUUID");
        params.put("uuid", uuid + "");
        request(params, request, this);
    }

    /**
     * 是否设置支付密码
     */
    public void hasPayPasswd(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId
    ){
        // userId only. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "hasPayPasswd");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 设置支付密码
     */
    public void setPayPasswd(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String passWord,
            String payPassword
    ){
        // Sends both the login password passWord and the new payPassword as plain JSON values. No
        // hashing happens in this class.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "setPayPasswd");
        params.put("userId", userId);
        params.put("passWord", passWord);
        params.put("payPassword", payPassword);
        request(params, request, this);
    }

    /**
     * 红包确认支付
     */
    public void generateUserRedEnvelopes(
            ObjectRequest<RedEnvelopes, QXResponse<RedEnvelopes>> request,
            String payPasswd,
            String redEnvelopesJson
    ){
        // payPasswd is sent as given next to caller-built JSON text, which ends up nested and
        // escaped. The reply is the resulting RedEnvelopes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "generateUserRedEnvelopes");
        params.put("payPasswd", payPasswd);
        params.put("redEnvelopesJson", redEnvelopesJson);
        request(params, request, this);
    }

    /**
     * 获取程序统计数据
     */
    public void getStatistics(
            ObjectRequest<Statistics, QXResponse<Statistics>> request
    ){
        // No arguments. Returns one Statistics object.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStatistics");
        request(params, request, this);
    }

    /**
     * 批量加入自己笔记
     */
    public void addHandOutNoteList(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String handoutId,
            String uid,
            String paths,
            String type
    ){
        // Same keys as addHandOutNote except that paths holds several paths in one string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addHandOutNoteList");
        params.put("handoutId", handoutId);
        params.put("uid", uid);
        params.put("paths", paths);
        params.put("type", type);
        request(params, request, this);
    }

    /**
     * 获取课堂分组
     */
    public void getClassGroup(
            ObjectRequest<ClassGroup, QXResponse<List<ClassGroup>>> request,
            String userId,
            String vid
    ){
        // Keys are vid and userId. The order of the put calls has no effect on a HashMap.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClassGroup");
        params.put("vid", vid);
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 获取学习轨迹
     */
    public void getStudyTrack(
            ObjectRequest<StudyTrack, QXResponse<List<StudyTrack>>> request,
            String uid,
            String track
    ){
        // track is passed through as text. The list is typed as StudyTrack.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudyTrack");
        params.put("uid", uid);
        params.put("track", track);
        request(params, request, this);
    }

    /**
     * 获取地理位置列表
     */
    public void getSchoolLocations(
            ObjectRequest<LocationInfo, QXResponse<List<LocationInfo>>> request
    ){
        // No arguments. Returns every LocationInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSchoolLocations");
        request(params, request, this);
    }

    /**
     * 获取学校列表
     */
    public void getSchools(
            ObjectRequest<School, QXResponse<List<School>>> request,
            String cityCode
    ){
        // cityCode only. The list is typed as School.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSchools");
        params.put("cityCode", cityCode);
        request(params, request, this);
    }

    /**
     * 获取学校的课程
     */
    public void getCourses(
            ObjectRequest<String, QXResponse<List<String>>> request,
            String schoolId
    ){
        // The result is a List of String for the schoolId given.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getCourses");
        params.put("schoolId", schoolId);
        request(params, request, this);
    }

    /**
     * 老师个人主页
     */
    public void getTeacherSpace(
            ObjectRequest<TeacherSpace, QXResponse<TeacherSpace>> request,
            String teacherId
    ){
        // Returns a single TeacherSpace. getTeacherSpaceInfo sends the same key under another
        // method entry.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeacherSpace");
        params.put("teacherId", teacherId);
        request(params, request, this);
    }

    /**
     * 获得直播视频（传入地理位置 学校 科目 和老师）
     */
    public void getLivedLiveInfos(
            ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> request,
            String cityCode,
            String schoolId,
            String kemu,
            String userId,
            String pagerNo
    ){
        // The pagerNo argument is sent under the key pageNo. All filters are text, and a null one
        // is dropped.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getLivedLiveInfos");
        params.put("cityCode", cityCode);
        params.put("schoolId", schoolId);
        params.put("kemu", kemu);
        params.put("userId", userId);
        params.put("pageNo", pagerNo);
        request(params, request, this);
    }

    /**
     * 关注
     */
    public void follow(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String toUserId
    ){
        // userId and toUserId as given. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "follow");
        params.put("userId", userId);
        params.put("toUserId", toUserId);
        request(params, request, this);
    }

    /**
     * 判断是否关注
     *
     **/
    public void isFollow(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String toUserId
    ){
        // Same two keys as follow, under method isFollow.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "isFollow");
        params.put("userId", userId);
        params.put("toUserId", toUserId);
        request(params, request, this);
    }

    /**
     * 修改教学成果，个人简介等信息
     *
     **/
    public void modifyIntroduction(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String teacherId,
            String introduction
    ){
        // teacherId and the new introduction text. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "modifyIntroduction");
        params.put("teacherId", teacherId);
        params.put("introduction", introduction);
        request(params, request, this);
    }

    /**
     * 获得老师列表
     */
    public void getTeacherSpaceList(
            ObjectRequest<TeacherSpace, QXResponse<List<TeacherSpace>>> request,
            String cityCode,
            String SchoolId,
            String kemu,
            int pagerNo
    ){
        // The int pagerNo is turned into text under pageNo. The school key is SchoolId with a
        // capital S, unlike the schoolId key in getLivedLiveInfos.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeacherSpaceList");
        params.put("cityCode", cityCode);
        params.put("SchoolId", SchoolId);
        params.put("kemu", kemu);
        params.put("pageNo", pagerNo + "");
        request(params, request, this);
    }

    /**
     * 获得我的关注
     */
    public void getMyFollows(
            ObjectRequest<TeacherSpace, QXResponse<List<TeacherSpace>>> request,
            String userId
    ){
        // Unpaged: returns every followed entry, typed as TeacherSpace.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMyFollows");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 取消关注
     */
    public void unFollow(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String toUserId
    ){
        // Same two keys as follow, under method unFollow.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "unFollow");
        params.put("userId", userId);
        params.put("toUserId", toUserId);
        request(params, request, this);
    }

    /**
     * 获得班级推送的习题
     */
    public void getClassPushSubject(
            ObjectRequest<ClazzPushSubject, QXResponse<List<ClazzPushSubject>>> request,
            String kpId,
            String classId
    ){
        // kpId and classId. The list is typed as ClazzPushSubject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClassPushSubject");
        params.put("kpId", kpId);
        params.put("classId", classId);
        request(params, request, this);
    }

    /**
     * 获得学生所有知识点
     */
    public void getStudentSubjectKnowLedgePointByTeacherId(
            ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> request,
            String teacherId
    ){
        // teacherId only. Returns a List of KnowledgePoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudentSubjectKnowLedgePointByTeacherId");
        params.put("teacherId", teacherId);
        request(params, request, this);
    }

    /**
     * 获得手机验证码
     */
    public void generateRegisterMsgCode(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String phoneNumber
    ){
        // phoneNumber only. The reply is a Boolean, so no code travels back to this client.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "generateRegisterMsgCode");
        params.put("phoneNumber", phoneNumber);
        request(params, request, this);
    }

    /**
     * 判断手机号是否注册过
     */
    public void isRegisted(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String account
    ){
        // account as given. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "isRegisted");
        params.put("account", account);
        request(params, request, this);
    }

    /**
     * 注册用户
     */
    public void register(
            ObjectRequest<Users, QXResponse<Users>> request,
            String phoneNumber,
            String password,
            String userName,
            String msgCode
    ){
        // Sends the typed msgCode with the phone, password and name. The password is plain in the
        // JSON, and the new account comes back as Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "register");
        params.put("phoneNumber", phoneNumber);
        params.put("password", password);
        params.put("userName", userName);
        params.put("msgCode", msgCode);
        request(params, request, this);
    }

    /**
     * 获取家长绑定的学生
     */
    public void getBindedChildren(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            long parentId
    ){
        // The long parentId is turned into text, so 7 is sent as 7.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getBindedChildren");
        params.put("parentId", parentId + "");
        request(params, request, this);
    }

    /**
     * 根据账号获取用户
     */
    public void getUserByAccount(
            ObjectRequest<Users, QXResponse<Users>> request,
            String account
    ){
        // account + "" sends a null account as the text null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserByAccount");
        params.put("account", account + "");
        request(params, request, this);
    }

    /**
     * 家长请求绑定学生
     */
    public void requestBindStudent(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String parentId,
            String studentId
    ){
        // parentId is a String here, although getBindedChildren takes it as a long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "requestBindStudent");
        params.put("parentId", parentId);
        params.put("studentId", studentId);
        request(params, request, this);
    }

    /**
     * 获取习题的微课资料
     */
    public void getSubjectWeikeMaterials(
            ObjectRequest<Material, QXResponse<List<Material>>> request,
            String subjectId,
            String pageNo
    ){
        // subjectId and the caller's page text. The list is typed as Material.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSubjectWeikeMaterials");
        params.put("subjectId", subjectId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 推送微课资料
     */
    public void addSubjectWeikeMaterial(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String subjectId,
            String materialJson
    ){
        // materialJson is caller-built JSON, nested as escaped text, alongside ident and
        // subjectId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addSubjectWeikeMaterial");
        params.put("ident", ident);
        params.put("subjectId", subjectId);
        params.put("materialJson", materialJson);
        request(params, request, this);
    }

    /**
     * 获取家长找回密码的验证码
     */
    public void generateFindParentPasswordMsgCode(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String phoneNumber
    ){
        // phoneNumber only. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "generateFindParentPasswordMsgCode");
        params.put("phoneNumber", phoneNumber);
        request(params, request, this);
    }

    /**
     * 校验家长找回密码的验证码
     */
    public void validateFindParentMsgCode(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String phoneNumber,
            String code
    ){
        // phoneNumber and code as text. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "validateFindParentMsgCode");
        params.put("phoneNumber", phoneNumber);
        params.put("code", code);
        request(params, request, this);
    }

    /**
     * 家长的忘记密码接口
     */
    public void changeParentLoginPassword(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String account,
            String newPassword
    ){
        // Sends only account and newPassword. This payload carries no verification code.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "changeParentLoginPassword");
        params.put("account", account);
        params.put("newPassword", newPassword);
        request(params, request, this);
    }

    /**
     * 修改昵称
     */
    public void changeUserNick(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String nick
    ){
        // ident and nick as given. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "changeUserNick");
        params.put("ident", ident);
        params.put("nick", nick);
        request(params, request, this);
    }

    /**
     * 家长赞老师
     */
    public void vclassParentZanTeacher(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String parentId,
            String vid
    ){
        // parentId and vid. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "vclassParentZanTeacher");
        params.put("parentId", parentId);
        params.put("vid", vid);
        request(params, request, this);
    }

    /**
     * 删除自己的视频
     */
    public void delLiveInfo(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String liveIds
    ){
        // liveIds is one joined string, so several videos can go in one call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "delLiveInfo");
        params.put("userId", userId);
        params.put("liveIds", liveIds);
        request(params, request, this);
    }

    /**
     * 删除自己收集的题
     */
    public void delMySubjects(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String subjects
    ){
        // subjects is one joined string of ids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "delMySubjects");
        params.put("userId", userId);
        params.put("subjects", subjects);
        request(params, request, this);
    }

    /**
     * 删除微课视频
     */
    public void deleteMaterial(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String mid
    ){
        // One mid. batchDeleteMaterial sends a joined mids string instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteMaterial");
        params.put("ident", ident);
        params.put("mid", mid);
        request(params, request, this);
    }

    /**
     * 批量删除微课视频
     */
    public void batchDeleteMaterial(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String mids
    ){
        // Plural counterpart to deleteMaterial, using the key mids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "batchDeleteMaterial");
        params.put("ident", ident);
        params.put("mids", mids);
        request(params, request, this);
    }

    /**
     * 获取老师的个人主页信息
     */
    public void getTeacherSpaceInfo(
            ObjectRequest<TeacherSpace, QXResponse<TeacherSpace>> request,
            String teacherId
    ){
        // Same teacherId key as getTeacherSpace, under method getTeacherSpaceInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeacherSpaceInfo");
        params.put("teacherId", teacherId);
        request(params, request, this);
    }

    /**
     * 获取自己的直播课列表
     */
    public void getLiveInfoByUid(
            ObjectRequest<LiveInfo, QXResponse<List<LiveInfo>>> request,
            String userId,
            String pageNo
    ){
        // userId and the caller's page text. The list is typed as LiveInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getLiveInfoByUid");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取用户的材料
     */
    public void getMaterialsByUid(
            ObjectRequest<Material, QXResponse<List<Material>>> request,
            String userId,
            String mtype,
            String pageNo
    ){
        // mtype is passed through as text and selects the material kind.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMaterialsByUid");
        params.put("userId", userId);
        params.put("mtype", mtype);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取用户的习题
     */
    public void getUserSubjectsByUid(
            ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request,
            String userId,
            String pageNo
    ){
        // userId and page. The list is typed as PushSubject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserSubjectsByUid");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 置顶班级秀
     */
    public void setHuatiTop(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String topicId,
            String huatiId
    ){
        // userId, topicId and huatiId all as text. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "setHuatiTop");
        params.put("userId", userId);
        params.put("topicId", topicId);
        params.put("huatiId", huatiId);
        request(params, request, this);
    }

    /**
     * 添加收藏
     */
    public void addFavorite(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String address,
            String cover,
            String content
    ){
        // address, cover and content as given. A null cover is dropped from the JSON.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addFavorite");
        params.put("userId", userId);
        params.put("address", address);
        params.put("cover", cover);
        params.put("content", content);
        request(params, request, this);
    }

    /**
     * 获取收藏列表
     */
    public void getUserFavorite(
            ObjectRequest<Favorite, QXResponse<List<Favorite>>> request,
            String userId,
            String type,
            Pagination pagination
    ){
        // type narrows the list. pagination must be non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserFavorite");
        params.put("userId", userId);
        params.put("type", type);
        params.put("pageNo", pagination.getPageNo()+ "");
        request(params, request, this);
    }

    /**
     * 获得收藏的数量
     */
    public void getUserFavoriteCount(
            ObjectRequest<Map<String,Integer>, QXResponse<Map<String,Integer>>> request,
            String userId
    ){
        // The reply is a Map of String to Integer, read by key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserFavoriteCount");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 判断收藏
     */
    public void isFavorite(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String address
    ){
        // The address is logged under tag kk before sending.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "isFavorite");
        params.put("userId", userId);
        params.put("address", address);
        Log.d("kk","address:"+address);
        request(params, request, this);
    }

    /**
     * 删除收藏
     */
    public void removeFavorite(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String address
    ) {
        // Sends the same userId and address pair as isFavorite.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removeFavorite");
        params.put("userId", userId);
        params.put("address", address);
        request(params, request, this);
    }
    /**
     * 删除自己发布的课表
     */
    public void delTalk(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String talkId
    ){
        // ident and talkId. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "delTalk");
        params.put("ident", ident);
        params.put("talkId", talkId);
        request(params, request, this);
    }

    /**
     * 在课堂中使用微课
     */
    public void useMaterialInClass(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String vclassId,
            String materialId
    ){
        // vclassId and materialId. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "useMaterialInClass");
        params.put("vclassId", vclassId);
        params.put("materialId", materialId);
        request(params, request, this);
    }

    /**
     * 获得课上使用的微课
     */
    public void getVclassUsedMaterials(
            ObjectRequest<Material, QXResponse<List<Material>>> request,
            String vclassId,
            String pageNo
    ){
        // vclassId and the caller's page text. The list is typed as Material.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getVclassUsedMaterials");
        params.put("vclassId", vclassId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 判断白板是否已登录
     */
    public void isWhiteBoardLanded(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String vid
    ){
        // vid only. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "isWhiteBoardLanded");
        params.put("vid", vid);
        request(params, request, this);
    }

    /**
     * 搜索课程
     */
    public void searchLiveInfosByKeywords(
            ObjectRequest<SearchLiveInfo, QXResponse<List<SearchLiveInfo>>> request,
            String userId,
            String keywords,
            Pagination pager
    ){
        // keywords go in as free text. pager must be non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "searchLiveInfosByKeywords");
        params.put("userId", userId);
        params.put("keywords", keywords);
        params.put("pageNo", pager.getPageNo()+"");
        request(params, request, this);
    }
    /**
     * 获取学校的微课
     */
    public void getSchoolMaterials(
            ObjectRequest<Material, QXResponse<List<Material>>> request,
            String ident,
            String pointId,
            String pageNo
    ){
        // pointId, ident and the caller's page text. The list is typed as Material.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getSchoolMaterials");
        params.put("pointId", pointId);
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 删除导学
     */
    public void deleteTeachSchedules(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String sids
    ){
        // sids is one joined string of schedule ids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteTeachSchedules");
        params.put("ident", ident);
        params.put("sids", sids);
        request(params, request, this);
    }

    /**
     * 删除导学中的微课
     */
    public void deleteScheduleMaterials(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String scheduleId,
            String materialIds
    ){
        // materialIds is one joined string, scoped by scheduleId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteScheduleMaterials");
        params.put("ident", ident);
        params.put("scheduleId", scheduleId);
        params.put("materialIds", materialIds);
        request(params, request, this);
    }

    /**
     * 删除导学中的习题
     */
    public void deleteScheduleSubjects(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String scheduleId,
            String subjectIds
    ){
        // Same shape as deleteScheduleMaterials with subjectIds.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteScheduleSubjects");
        params.put("ident", ident);
        params.put("scheduleId", scheduleId);
        params.put("subjectIds", subjectIds);
        request(params, request, this);
    }

    /**
     * 创建考卷
     */
    public void createExmPaper(
            ObjectRequest<Long, QXResponse<Long>> request,
            String paperJson
    ){
        // paperJson is caller-built JSON nested as escaped text. The new paper comes back as a
        // Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createExmPaper");
        params.put("paperJson", paperJson);
        request(params, request, this);
    }

    /**
     * 获取考卷
     */
    public void getUserExmPapers(
            ObjectRequest<ExmPaper, QXResponse<List<ExmPaper>>> request,
            String ident,
            String pageNo
    ){
        // ident and page. The list is typed as ExmPaper.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserExmPapers");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 推送考卷
     */
    public void pushExm(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String ident,
            String paperId,
            String clazzIds,
            String startTime,
            String endTime
    ){
        // startTime and endTime are text and are neither parsed nor compared here. clazzIds is one
        // joined string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "pushExm");
        params.put("ident", ident);
        params.put("paperId", paperId);
        params.put("clazzIds", clazzIds);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        request(params, request, this);
    }

    /**
     * 获取已经推送的考卷
     */
    public void getExms(
            ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> request,
            String ident,
            String pageNo
    ){
        // ident and page. The list is typed as ExmPush.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getExms");
        params.put("ident", ident);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取答题内容
     */
    public void getStudentExmSubmitedResults(
            ObjectRequest<JSONObject, QXResponse<JSONObject>> request,
            String ident,
            String exmId
    ){
        // The reply is a raw JSONObject read by key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStudentExmSubmitedResults");
        params.put("ident", ident);
        params.put("exmId", exmId);
        request(params, request, this);
    }

    /**
     * 提交笔试结果
     */
    public void submitExm(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String resultsJson
    ){
        // Carries no user key of its own, only resultsJson nested as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "submitExm");
        params.put("resultsJson", resultsJson);
        request(params, request, this);
    }

    /**
     * 获取笔试统计，返回JSONObject
     */
    public void getExmQuestionStatistics(
            ObjectRequest<JSONObject, QXResponse<JSONObject>> request,
            String exmId
    ){
        // exmId only. The reply is a raw JSONObject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getExmQuestionStatistics");
        params.put("exmId", exmId);
        request(params, request, this);
    }

    /**
     * 批改笔试结果
     */
    public void batchCorrectExmResult(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String scores
    ){
        // scores is one opaque string built by the caller.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "batchCorrectExmResult");
        params.put("scores", scores);
        request(params, request, this);
    }

    /**
     * 获取笔试得分
     */
    public void getExmScoreRankings(
            ObjectRequest<ExmScoreRanking, QXResponse<List<ExmScoreRanking>>> request,
            String exmId
    ){
        // exmId only. The list is typed as ExmScoreRanking.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getExmScoreRankings");
        params.put("exmId", exmId);
        request(params, request, this);
    }

    /**
     * 更新考卷
     */
    public void updateExmPaper(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String paperJson
    ){
        // Same key as createExmPaper, but the reply is a Boolean rather than a new id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateExmPaper");
        params.put("paperJson", paperJson);
        request(params, request, this);
    }

    /**
     * 添加用户自定义的章节
     */
    public void addUserCustomizeSectionId(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String sectionId
    ){
        // userId and sectionId. removeUserCustomizeSectionId sends the same pair.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addUserCustomizeSectionId");
        params.put("userId", userId);
        params.put("sectionId", sectionId);
        request(params, request, this);
    }

    /**
     * 删除用户自定义的章节
     */
    public void removeUserCustomizeSectionId(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String sectionId
    ){
        // Same two keys as addUserCustomizeSectionId, under method removeUserCustomizeSectionId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removeUserCustomizeSectionId");
        params.put("userId", userId);
        params.put("sectionId", sectionId);
        request(params, request, this);
    }

    /**
     * 获取老师绑定的知识点
     */
    public void getTeacherBindedPoint(
            ObjectRequest<KnowledgePoint, QXResponse<KnowledgePoint>> request,
            String userId
    ){
        // Returns a single KnowledgePoint. getTeacherBindedKnowledgePoints returns a list instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeacherBindedPoint");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 获取用户自定义的章节
     */
    public void getUserCustomizeSectionIds(
            ObjectRequest<String, QXResponse<List<String>>> request,
            String userId
    ){
        // The result is a List of String ids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserCustomizeSectionIds");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 获取用户相关的知识点
     */
    public void getUserRalatedPoints(
            ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> request,
            String userId
    ){
        // userId only. Returns a List of KnowledgePoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserRalatedPoints");
        params.put("userId", userId);
        request(params, request, this);

    }

    /**
     * 获取或创建导学
     */
    public void getOrCreateTeachSchedule(
            ObjectRequest<TeachSchedule, QXResponse<TeachSchedule>> request,
            String userId,
            String title
    ){
        // userId and title. The reply is a TeachSchedule object either way.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getOrCreateTeachSchedule");
        params.put("userId", userId);
        params.put("title", title);
        request(params, request, this);
    }

    /**
     * 给老师绑定知识点
     */
    public void bindPointForTeacher(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String pointId
    ){
        // One pointId. batchBindPointForTeacher sends a joined pointIds string instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "bindPointForTeacher");
        params.put("userId", userId);
        params.put("pointId", pointId);
        request(params, request, this);
    }

    /**
     * 获取老师端，个人主页的数据
     */
    public void getPersonalCenterData(
            ObjectRequest<PersonalCenter, QXResponse<PersonalCenter>> request,
            String userId
    ){
        // userId only. Returns one PersonalCenter.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getPersonalCenterData");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 老师修改个人简介
     */
    public void updateUserIntroducation(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String introduction
    ){
        // userId and the introduction text. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateUserIntroducation");
        params.put("userId", userId);
        params.put("introduction", introduction);
        request(params, request, this);
    }

    /**
     * 获取直播课的学生列表
     */
    public void getVclassMembers(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String vclassId,
            String pageNo
    ){
        // vclassId and the caller's page text. The list is typed as Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getVclassMembers");
        params.put("vclassId", vclassId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取用户发送的消息
     */
    public void getUserSendedMessages(
            ObjectRequest<Message, QXResponse<List<Message>>> request,
            String userId,
            String pageNo
    ){
        // userId and page. The list is typed as Message.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserSendedMessages");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * AR加入任务关联红包
     */
    public void addARRedEnvelopesInfo(
            ObjectRequest<Long, QXResponse<Long>> request,
            String userId,
            String redEnvelopesId,
            String subjectId,
            String receiveRange,
            String location,
            String clue,
            String address
    ){
        // All seven values are text. location and receiveRange are not parsed here. The new record
        // comes back as a Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addARRedEnvelopesInfo");
        params.put("userId", userId);
        params.put("redEnvelopesId", redEnvelopesId);
        params.put("subjectId", subjectId);
        params.put("receiveRange", receiveRange);
        params.put("location", location);
        params.put("clue", clue);
        params.put("address", address);
        request(params, request, this);
    }

    /**
     * 根据位置获取AR红包
     */
    public void getARRedEnvelopesInfosByLocations(
            ObjectRequest<JSONObject, QXResponse<JSONObject>> request,
            String locations
    ){
        // locations is one string carrying every position. The reply is a raw JSONObject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getARRedEnvelopesInfosByLocations");
        params.put("locations", locations);
        request(params, request, this);
    }

    /**
     * 提交AR题目并领取红包
     */
    public void submitARSubjectAndRecieveARRedEnvelopes(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String arRedInfoId,
            String submitAnswer
    ){
        // submitAnswer is passed through as text, and the reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "submitARSubjectAndRecieveARRedEnvelopes");
        params.put("userId", userId);
        params.put("arRedInfoId", arRedInfoId);
        params.put("submitAnswer", submitAnswer);
        request(params, request, this);
    }

    /**
     * 根据arredenvelopes得到详情
     */
    public void getARRedEnvelopesInfoById(
            ObjectRequest<ARRedEnvelopesInfo, QXResponse<ARRedEnvelopesInfo>> request,
            String infoId
    ){
        // infoId only. Returns one ARRedEnvelopesInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getARRedEnvelopesInfoById");
        params.put("infoId", infoId);
        request(params, request, this);
    }

    /**
     * 按知识点获取CJ题目
     */
    public void getCJSubjectsByByKnowledgePoint(
            ObjectRequest<PushSubject, QXResponse<List<PushSubject>>> request,
            String pointId,
            String pageNo
    ){
        // pointId and the caller's page text. The list is typed as PushSubject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getCJSubjectsByByKnowledgePoint");
        params.put("pointId", pointId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取考试总体统计
     */
    public void getExmOverallStatistics(
            ObjectRequest<ExmOverallStatistics, QXResponse<ExmOverallStatistics>> request,
            String exmId
    ){
        // exmId only. Returns one ExmOverallStatistics.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getExmOverallStatistics");
        params.put("exmId", exmId);
        request(params, request, this);
    }

    /**
     * 获取考卷的推送记录
     */
    public void getExmPushByPaperId(
            ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> request,
            String paperId,
            String pageNo
    ){
        // paperId and page. The list is typed as ExmPush.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getExmPushByPaperId");
        params.put("paperId", paperId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取ar红包如果解析过就会包含答案等
     */
    public void getARRedEnvelopesInfoByUidAndAid(
            ObjectRequest<ARRedEnvelopesInfo, QXResponse<ARRedEnvelopesInfo>> request,
            String userId,
            String arRedInfoId
    ){
        // userId with arRedInfoId. Returns one ARRedEnvelopesInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getARRedEnvelopesInfoByUidAndAid");
        params.put("userId", userId);
        params.put("arRedInfoId", arRedInfoId);
        request(params, request, this);
    }

    /**
     * 获取自己发送过的红包
     */
    public void getUserSendedRedEnvelopes(
            ObjectRequest<RedEnvelopes, QXResponse<List<RedEnvelopes>>> request,
            String userId,
            String pageNo
    ){
        // userId and page. The list is typed as RedEnvelopes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserSendedRedEnvelopes");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取收到过的红包
     */
    public void getUserReceivedRedEnvelopes(
            ObjectRequest<RedEnvelopes, QXResponse<List<RedEnvelopes>>> request,
            String userId,
            String pageNo
    ){
        // Same keys as getUserSendedRedEnvelopes, under method getUserReceivedRedEnvelopes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserReceivedRedEnvelopes");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取附近的AR红包列表
     */
    public void getNearbyARRedEnvelopesInfos(
            ObjectRequest<AreaARRedEnvelope, QXResponse<List<AreaARRedEnvelope>>> request,
            String location
    ){
        // One location string. The list is typed as AreaARRedEnvelope.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getNearbyARRedEnvelopesInfos");
        params.put("location", location);
        request(params, request, this);
    }

    /**
     * 获取用户所在的所有班级
     */
    public void getClazzesByUserId(
            ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> request,
            String userId
    ){
        // userId only. The list is typed as PBClazz.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClazzesByUserId");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 根据账号获取用户所在的所有班级
     */
    public void getClazzesByAccount(
            ObjectRequest<PBClazz, QXResponse<List<PBClazz>>> request,
            String account
    ){
        // Same result type as getClazzesByUserId, keyed by account instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClazzesByAccount");
        params.put("account", account);
        request(params, request, this);
    }

    /**
     * 批量获取考试总体统计
     */
    public void getExmOverallStatisticsByExmIds(
            ObjectRequest<ExmOverallStatistics, QXResponse<List<ExmOverallStatistics>>> request,
            String exmIds
    ){
        // exmIds is one joined string. Returns a list of ExmOverallStatistics.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getExmOverallStatisticsByExmIds");
        params.put("exmIds", exmIds);
        request(params, request, this);
    }

    /**
     * 获取合班的学生
     */
    public void getUnionClassesStudents(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String vid,
            String pageNo
    ){
        // vid and the caller's page text. The list is typed as Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUnionClassesStudents");
        params.put("vid", vid);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 预创建视频微课
     */
    public void pepareCreateVideoWeike(
            ObjectRequest<Long, QXResponse<Long>> request,
            String ident,
            String materialJson
    ){
        // Same keys as addWeikeMaterial but under method pepareCreateVideoWeike. The reply is a
        // Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "pepareCreateVideoWeike");
        params.put("ident", ident);
        params.put("materialJson", materialJson);
        request(params, request, this);
    }

    /**
     * 获取用户等级
     */
    public void getUserAntLevelByUserId(
            ObjectRequest<UserAntLevel, QXResponse<UserAntLevel>> request,
            String userId
    ){
        // Returns a UserAntLevel, unlike getUserAntLevel which returns an AntLevel.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserAntLevelByUserId");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 获取两个人的消息
     */
    public void getUser2UserMessages(
            ObjectRequest<Message, QXResponse<List<Message>>> request,
            String user1Id,
            String user2Id,
            String timeNode
    ){
        // No page number. timeNode is the text marker that selects which messages come back.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUser2UserMessages");
        params.put("user1Id", user1Id);
        params.put("user2Id", user2Id);
        params.put("timeNode", timeNode);
        request(params, request, this);
    }

    /**
     * 修改题目
     */
    public void modifySubject(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String sid,
            String content,
            String answer,
            String score
    ){
        // content, answer and score are all text. score is not checked as a number here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "modifySubject");
        params.put("sid", sid);
        params.put("content", content);
        params.put("answer", answer);
        params.put("score", score);
        request(params, request, this);
    }

    /**
     * 获取表情
     */
    public void getExpressions(
            ObjectRequest<Expression, QXResponse<Expression>> request,
            String pageNo
    ){
        // Paged by pageNo, but the reply is a single Expression rather than a list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getExpressions");
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 根据ID获取聊天群组
     */
    public void getChatGroupById(
            ObjectRequest<ChatGroup, QXResponse<ChatGroup>> request,
            String chatGroupId
    ){
        // chatGroupId only. Returns one ChatGroup.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getChatGroupById");
        params.put("chatGroupId", chatGroupId);
        request(params, request, this);
    }

    /**
     * 删除群成员
     */
    public void deleteChatGroupMember(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String chatGroupId,
            String memberIds
    ){
        // memberIds is one joined string of users to remove.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteChatGroupMember");
        params.put("chatGroupId", chatGroupId);
        params.put("memberIds", memberIds);
        request(params, request, this);
    }

    /**
     * 创建者修改名字
     */
    public void updateChatGroupName(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String chatGroupId,
            String userId,
            String name
    ){
        // Sends the acting userId along with the new name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateChatGroupName");
        params.put("chatGroupId", chatGroupId);
        params.put("userId", userId);
        params.put("name", name);
        request(params, request, this);
    }

    /**
     * 获取用户的群
     */
    public void getUserChatGroup(
            ObjectRequest<ChatGroup, QXResponse<List<ChatGroup>>> request,
            String userId,
            String pageNo
    ){
        // userId and page. The list is typed as ChatGroup.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserChatGroup");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 添加群成员
     */
    public void addChatGroupMember(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String chatGroupId,
            String memberIds
    ){
        // Same keys as deleteChatGroupMember, under method addChatGroupMember.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addChatGroupMember");
        params.put("chatGroupId", chatGroupId);
        params.put("memberIds", memberIds);
        request(params, request, this);
    }

    /**
     * 创建群
     */
    public void createChatGroup(
            ObjectRequest<ChatGroup, QXResponse<ChatGroup>> request,
            String groupName,
            String groupAvatar,
            String ownerId,
            String memberIds
    ){
        // memberIds is one joined string. The created ChatGroup comes back whole.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createChatGroup");
        params.put("groupName", groupName);
        params.put("groupAvatar", groupAvatar);
        params.put("ownerId", ownerId);
        params.put("memberIds", memberIds);
        request(params, request, this);
    }

    /**
     * 获取主动学习知识点
     */
    public void getTeacherBindedKnowledgePoints(
            ObjectRequest<KnowledgePoint, QXResponse<List<KnowledgePoint>>> request,
            String teacherId
    ){
        // teacherId only. Returns a List of KnowledgePoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTeacherBindedKnowledgePoints");
        params.put("teacherId", teacherId);
        request(params, request, this);
    }

    /**
     * 批量给老师绑定知识点
     */
    public void batchBindPointForTeacher(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String pointIds
    ){
        // pointIds is one joined string. This is the batch form of bindPointForTeacher.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "batchBindPointForTeacher");
        params.put("userId", userId);
        params.put("pointIds", pointIds);
        request(params, request, this);
    }

    /**
     * 批量删除绑定的知识点
     */
    public void batchDeleteBindedPoints(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String pointIds
    ){
        // Same keys as batchBindPointForTeacher, under method batchDeleteBindedPoints.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "batchDeleteBindedPoints");
        params.put("userId", userId);
        params.put("pointIds", pointIds);
        request(params, request, this);
    }

    /**
     * 获取群聊消息
     */
    public void getChatGroupMessages(
            ObjectRequest<Message, QXResponse<List<Message>>> request,
            String chatGroupId,
            String timeNode
    ){
        // No page number. timeNode selects the slice of the group's messages, as in
        // getUser2UserMessages.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getChatGroupMessages");
        params.put("chatGroupId", chatGroupId);
        params.put("timeNode", timeNode);
        request(params, request, this);
    }

    /**
     * 关闭课堂并加入黑名单
     */
    public void closeVirtureClassAndAddToBlackList(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String vid
    ){
        // userId and vid are sent raw, so a null is dropped from the JSON rather than sent as the
        // text null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "closeVirtureClassAndAddToBlackList");
        params.put("userId", userId);
        params.put("vid", vid);
        request(params, request, this);
    }

    /**
     * 请求修改密码
     */
    public void requestChangePassword(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String account,
            String newPassword,
            String avatar,
            String machine
    ){
        // machine is sent in the body here, in addition to the machine header that request adds.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "requestChangePassword");
        params.put("account", account);
        params.put("newPassword", newPassword);
        params.put("avatar", avatar);
        params.put("machine", machine);
        request(params, request, this);
    }

    /**
     * 获取验证码 找回密码
     */
    public void generateFindPasswordMsgCodeByAccount(
            ObjectRequest<String, QXResponse<String>> request,
            String account
    ){
        // The reply is typed as a String rather than a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "generateFindPasswordMsgCodeByAccount");
        params.put("account", account);
        request(params, request, this);
    }

    /**
     * 找回密码
     */
    public void changePasswordByAccount(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String account,
            String newPassword
    ){
        // account and newPassword only. No verification code is part of this payload.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "changePasswordByAccount");
        params.put("account", account);
        params.put("newPassword", newPassword);
        request(params, request, this);
    }

    /**
     * 获取群组的云库
     */
    public void getUserChatGroupRootCloudFiles(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String userId,
            String pageNo
    ){
        // userId and page. The list is typed as CloudFile.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserChatGroupRootCloudFiles");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }
    /**
     * 获取自己的云库
     */
    public void getUserRootCloudFiles(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String userId,
            String pageNo
    ){
        // Same keys as getUserChatGroupRootCloudFiles, under method getUserRootCloudFiles.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserRootCloudFiles");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 创建文件夹
     */
    public void mkdir(
            ObjectRequest<CloudFile, QXResponse<CloudFile>> request,
            String operateUserId,
            String parentCloudFileId,
            String name
    ){
        // Returns the created folder as a CloudFile.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "mkdir");
        params.put("operateUserId", operateUserId);
        params.put("parentCloudFileId", parentCloudFileId);
        params.put("name", name);
        request(params, request, this);
    }

    /**
     * 获取列表进入文件夹
     */
    public void listFiles(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String operateUserId,
            String cloudFileId,
            String queryConditionJson,
            String pageNo
    ){
        // queryConditionJson is caller-built JSON nested as escaped text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "listFiles");
        params.put("operateUserId", operateUserId);
        params.put("cloudFileId", cloudFileId);
        params.put("queryConditionJson", queryConditionJson);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }
    /**
     * 是否是学校云库超级管理员
     */
    public void isSchoolCloudFileSuperManager(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId
    ){
        // userId only. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "isSchoolCloudFileSuperManager");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 分配权限
     */
    public void assignPermission(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUseId,
            String cloudFileId,
            String userId,
            String permission
    ){
        // The operator key is operateUseId here, as in removePermission and
        // removeCloudFilePermissions, rather than operateUserId; copy the exact key when adding
        // calls.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "assignPermission");
        params.put("operateUseId", operateUseId);
        params.put("cloudFileId", cloudFileId);
        params.put("userId", userId);
        params.put("permission", permission);
        request(params, request, this);
    }
    /**
     * 创建云文件
     */
    public void createCloudFile(
            ObjectRequest<CloudFile, QXResponse<CloudFile>> request,
            String operateUserId,
            String parentCloudFileId,
            String name,
            String path,
            String length
    ){
        // length is text, so the caller formats the file size. Returns the created CloudFile.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createCloudFile");
        params.put("operateUserId", operateUserId);
        params.put("parentCloudFileId", parentCloudFileId);
        params.put("name", name);
        params.put("path", path);
        params.put("length", length);
        request(params, request, this);
    }

    /**
     * 重命名云文件
     */
    public void renameCloudFile(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String cloudFileId,
            String name
    ){
        // operateUserId, cloudFileId and the new name. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "renameCloudFile");
        params.put("operateUserId", operateUserId);
        params.put("cloudFileId", cloudFileId);
        params.put("name", name);
        request(params, request, this);
    }

    /**
     * 获取文件的拥有权限
     */
    public void getCloudFilePermissionById(
            ObjectRequest<CloudFilePermission, QXResponse<List<CloudFilePermission>>> request,
            String operateUserId,
            String cloudFileId
    ){
        // Returns a list of CloudFilePermission for one file.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getCloudFilePermissionById");
        params.put("operateUserId", operateUserId);
        params.put("cloudFileId", cloudFileId);
        request(params, request, this);
    }

    /**
     * 分享文件
     */
    public void share(
            ObjectRequest<Integer, QXResponse<Integer>> request,
            String operateUserId,
            String cloudFileIds
    ){
        // cloudFileIds is one joined string. The reply is an Integer.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "share");
        params.put("operateUserId", operateUserId);
        params.put("cloudFileIds", cloudFileIds);
        request(params, request, this);
    }
    /**
     * 拷贝文件
     */
    public void copyCloudFiles(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String fromCloudFileIds,
            String toCloudFileId
    ){
        // fromCloudFileIds is joined text and toCloudFileId names the target.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "copyCloudFiles");
        params.put("operateUserId", operateUserId);
        params.put("fromCloudFileIds", fromCloudFileIds);
        params.put("toCloudFileId", toCloudFileId);
        request(params, request, this);
    }

    /**
     * 删除文件
     */
    public void deleteCloudFiles(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String cloudFileIds
    ){
        // cloudFileIds is one joined string of files to delete.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteCloudFiles");
        params.put("operateUserId", operateUserId);
        params.put("cloudFileIds", cloudFileIds);
        request(params, request, this);
    }

    /**
     * 移动文件
     */
    public void moveCloudFiles(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String fromCloudFileIds,
            String toCloudFileId
    ){
        // Same keys as copyCloudFiles, under method moveCloudFiles.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "moveCloudFiles");
        params.put("operateUserId", operateUserId);
        params.put("fromCloudFileIds", fromCloudFileIds);
        params.put("toCloudFileId", toCloudFileId);
        request(params, request, this);
    }

    /**
     * 获取分享文件
     */
    public void getCloudFileShareById(
            ObjectRequest<CloudFileShare, QXResponse<CloudFileShare>> request,
            String shareId
    ){
        // shareId only. Returns one CloudFileShare.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getCloudFileShareById");
        params.put("shareId", shareId);
        request(params, request, this);
    }

    /**
     * 移除拥有的文件权限
     */
    public void removePermission(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUseId,
            String cloudFilePermissionId
    ){
        // Uses the key operateUseId, like assignPermission.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removePermission");
        params.put("operateUseId", operateUseId);
        params.put("cloudFilePermissionId", cloudFilePermissionId);
        request(params, request, this);
    }

    /**
     * 批量移除拥有的文件权限
     */
    public void removeCloudFilePermissions(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUseId,
            String cloudFilePermissionIds
    ){
        // Plural form of removePermission. cloudFilePermissionIds is one joined string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removeCloudFilePermissions");
        params.put("operateUseId", operateUseId);
        params.put("cloudFilePermissionIds", cloudFilePermissionIds);
        request(params, request, this);
    }

    /**
     * 根据文件和权限获取权限列表
     */
    public void getCloudFilePermissionByIdAndPermission(
            ObjectRequest<CloudFilePermission, QXResponse<List<CloudFilePermission>>> request,
            String operateUserId,
            String cloudFileId,
            String permission
    ){
        // Adds permission to the getCloudFilePermissionById payload.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getCloudFilePermissionByIdAndPermission");
        params.put("operateUserId", operateUserId);
        params.put("cloudFileId", cloudFileId);
        params.put("permission", permission);
        request(params, request, this);
    }

    /**
     * 拷贝分享的文件
     */
    public void copySharedCloudFiles(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String shareId,
            String fromCloudFileIds,
            String toCloudFileId
    ){
        // Uses shareId where copyCloudFiles uses operateUserId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "copySharedCloudFiles");
        params.put("shareId", shareId);
        params.put("fromCloudFileIds", fromCloudFileIds);
        params.put("toCloudFileId", toCloudFileId);
        request(params, request, this);
    }

    /**
     * 搜索云文件
     */
    public void searchCloudFiles(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String operateUserId,
            String searchOptions,
            String pageNo
    ){
        // searchOptions is passed through as text. Paged by the caller's pageNo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "searchCloudFiles");
        params.put("operateUserId", operateUserId);
        params.put("searchOptions", searchOptions);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 组织架构 创建子部门
     */
    public void createStucture(
            ObjectRequest<Long, QXResponse<Long>> request,
            String operateUserId,
            String name,
            String parentId
    ){
        // Returns the new structure id as a Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createStucture");
        params.put("operateUserId", operateUserId);
        params.put("name", name);
        params.put("parentId", parentId);
        request(params, request, this);
    }

    /**
     * 组织架构 删除组织架构
     */
    public void deleteStuctureById(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureId
    ){
        // operateUserId and structureId. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteStuctureById");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        request(params, request, this);
    }

    /**
     * 组织架构 修改组织架构名
     */
    public void updateStuctureNameById(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureId,
            String name
    ){
        // operateUserId, structureId and the new name. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateStuctureNameById");
        params.put("operateUserId", operateUserId);
        params.put("name", name);
        params.put("structureId", structureId);
        request(params, request, this);
    }

    /**
     * 组织架构 查找架构内的用户
     */
    public void searchStructureUsers(
            ObjectRequest<JSONObject, QXResponse<List<JSONObject>>> request,
            String operateUserId,
            String searchOptions,
            String pageNo
    ){
        // Each list element is a raw JSONObject read by key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "searchStructureUsers");
        params.put("operateUserId", operateUserId);
        params.put("searchOptions", searchOptions);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 组织架构 添加组织架构成员
     */
    public void addStructureMember(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureIds,
            String memberId
    ){
        // structureIds is one joined string; memberId names one user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addStructureMember");
        params.put("operateUserId", operateUserId);
        params.put("structureIds", structureIds);
        params.put("memberId", memberId);
        request(params, request, this);
    }

    /**
     * 组织架构 移除组织架构成员
     */
    public void removeStructureMember(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureMemberIds
    ){
        // structureMemberIds is one joined string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removeStructureMember");
        params.put("operateUserId", operateUserId);
        params.put("structureMemberIds", structureMemberIds);
        request(params, request, this);
    }

    /**
     * 组织架构 获取组织架构成员
     */
    public void getStrcutureMembers(
            ObjectRequest<StructureMember, QXResponse<List<StructureMember>>> request,
            String operateUserId,
            String structureId,
            String pageNo
    ){
        // operateUserId, structureId and page. The list is typed as StructureMember.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStrcutureMembers");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }
    /**
     * 组织架构 某部门添加主管
     */
    public void addStrucureChargeMember(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureId,
            String structureMemberIds
    ){
        // structureMemberIds is one joined string scoped by structureId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "addStrucureChargeMember");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        params.put("structureMemberIds", structureMemberIds);
        request(params, request, this);
    }

    /**
     * 组织架构 移除主管
     */
    public void removeStrucureChargeMember(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureId,
            String structureMemberIds
    ){
        // Same keys as addStrucureChargeMember, under method removeStrucureChargeMember.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removeStrucureChargeMember");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        params.put("structureMemberIds", structureMemberIds);
        request(params, request, this);
    }

    /**
     * 组织架构 获取组织架构
     */
    public void listStructures(
            ObjectRequest<Structure, QXResponse<List<Structure>>> request,
            String operateUserId,
            String structureId
    ){
        // operateUserId and structureId. The list is typed as Structure.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "listStructures");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        request(params, request, this);
    }

    /**
     * 通过id获取组织架构
     */
    public void getStructureById(
            ObjectRequest<Structure, QXResponse<Structure>> request,
            String operateUserId,
            String structureId
    ){
        // Same keys as listStructures but returns a single Structure.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStructureById");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        request(params, request, this);
    }

    /**
     * 根据id获取BIU记录
     */
    public void getBiuById(
            ObjectRequest<Biu, QXResponse<Biu>> request,
            String biuId
    ){
        // biuId only. Returns one Biu.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getBiuById");
        params.put("biuId", biuId);
        request(params, request, this);
    }

    /**
     * 创建BIU记录
     */
    public void createMessageBiu(
            ObjectRequest<Long, QXResponse<Long>> request,
            String userId,
            String messageUUID,
            String biuType,
            String biuContent,
            String biuReceiverUids,
            String attachmentPaths
    ){
        // biuReceiverUids and attachmentPaths are joined strings. The new record comes back as a
        // Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createMessageBiu");
        params.put("userId", userId);
        params.put("messageUUID", messageUUID);
        params.put("biuType", biuType);
        params.put("biuContent", biuContent);
        params.put("biuReceiverUids", biuReceiverUids);
        params.put("attachmentPaths", attachmentPaths);
        request(params, request, this);
    }

    /**
     * 确定阅读BIU记录
     */
    public void confirmReadBiu(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String biuId
    ){
        // userId and biuId. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "confirmReadBiu");
        params.put("userId", userId);
        params.put("biuId", biuId);
        request(params, request, this);
    }

    /**
     * 评论BIU
     */
    public void commentBiu(
            ObjectRequest<Long, QXResponse<Long>> request,
            String userId,
            String biuContent,
            String biuId,
            String attachmentPaths
    ){
        // attachmentPaths is one joined string. The comment id comes back as a Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "commentBiu");
        params.put("userId", userId);
        params.put("biuId", biuId);
        params.put("biuContent", biuContent);
        params.put("attachmentPaths", attachmentPaths);
        request(params, request, this);
    }

    /**
     * 获取某个学校的Structure
     */
    public void getSchoolStructures(
            ObjectRequest<Structure, QXResponse<List<Structure>>> request,
            String operateUserId,
            String schoolId
    ){
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStrcutureMembers");
        params.put("schoolId", schoolId);
        request(params, request, this);
    }

    /**
     * 修改部门群的群主
     */
    public void updateStructureChatGroupOwner(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureId,
            String ownerId
    ){
        // ownerId names the new owner of the structure's group chat.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateStructureChatGroupOwner");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        params.put("ownerId", ownerId);
        request(params, request, this);
    }

    /**
     * 修改部门的上级部门
     */
    public void updateStructureParent(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureId,
            String newParentId
    ){
        // newParentId moves structureId under another parent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateStructureParent");
        params.put("operateUserId", operateUserId);
        params.put("structureId", structureId);
        params.put("newParentId", newParentId);
        request(params, request, this);
    }

    /**
     * 获取用户所在的组织架构
     */
    public void getUserStructures(
            ObjectRequest<Structure, QXResponse<List<Structure>>> request,
            String userId
    ){
        // userId only. The list is typed as Structure.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserStructures");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 在线课堂 获取课程
     */
    public void findCourseByAccount(
            ObjectRequest<ElCourse, QXResponse<List<ElCourse>>> request,
            String pageNo,
            String account,
            String isSeries
    ){
        // Goes to the e-learning URL through the four-argument request helper, so a user must be
        // logged in. isSeries is logged under tag xgw2 before sending.
        Log.d("xgw2","isSerise::::::"+isSeries);
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "findCourseByAccount");
        params.put("pageNo", pageNo);
        params.put("isSeries", isSeries);
        params.put("account",account);
        request(params, request, this,getElearningUrl());
    }

    /**
     * 在线课堂 获取视频详情
     */
    public void findVideoById(
            ObjectRequest<ElVideo, QXResponse<ElVideo>> request,
            String id,
            String userId
    ){
        // Sent to the e-learning URL. The reply is a single ElVideo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "findVideoById");
        params.put("id", id);
        params.put("userId", userId);
        request(params, request, this,getElearningUrl());
    }

    /**
     * 在线课堂 获取课程详情
     */
    public void findCourseByCourseId(
            ObjectRequest<ElCourse, QXResponse<ElCourse>> request,
            String id,
            String publisher_id
    ){
        // The key publisher_id uses an underscore, unlike the camel-case keys elsewhere. This call
        // is also sent to the e-learning URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "findCourseByCourseId");
        params.put("id", id);
        params.put("publisher_id", publisher_id);
        request(params, request, this,getElearningUrl());
    }

    /**
     * 修改成员所在的部门
     */
    public void updateMemberStructures(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String structureIds,
            String userId
    ){
        // structureIds is one joined string for the member given as userId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateMemberStructures");
        params.put("operateUserId", operateUserId);
        params.put("structureIds", structureIds);
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     * 创建权限组别
     */
    public void createStructrureRoleGroup(
            ObjectRequest<Long, QXResponse<Long>> request,
            String operateUserId,
            String roleName
    ){
        // roleName only, plus the operator. Returns the new group id as a Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createStructrureRoleGroup");
        params.put("operateUserId", operateUserId);
        params.put("roleName", roleName);
        request(params, request, this);
    }

    /**
     * 创建权限
     */
    public void createStructrureRole(
            ObjectRequest<Long, QXResponse<Long>> request,
            String operateUserId,
            String roleName,
            String parentRoleId
    ){
        // Like createStructrureRoleGroup with a parentRoleId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createStructrureRole");
        params.put("operateUserId", operateUserId);
        params.put("roleName", roleName);
        params.put("parentRoleId", parentRoleId);
        request(params, request, this);
    }


    /**
     * 修改权限名称
     */
    public void updateStructrureRoleName(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String roleId,
            String roleName

    ){
        // operateUserId, roleId and the new roleName. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "updateStructrureRoleName");
        params.put("operateUserId", operateUserId);
        params.put("roleName", roleName);
        params.put("roleId", roleId);

        request(params, request, this);
    }

    /**
     * 删除权限
     */
    public void deleteStructureRole(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,
            String roleId

    ){
        // operateUserId and roleId. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteStructureRole");
        params.put("operateUserId", operateUserId);
        params.put("roleId", roleId);
        request(params, request, this);
    }

    /**
     * 获取已读未读的用户
     */
    public void getMessageReadUsers(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String messageUUID,
            String type
    ){
        // type selects which readers to list. It is passed through as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getMessageReadUsers");
        params.put("messageUUID", messageUUID);
        params.put("type", type);
        request(params, request, this);
    }

    /**
     * 获取某个学校都创建了权限组别
     */
    public void getStructureRoleGroups(
            ObjectRequest<StructureRole, QXResponse<List<StructureRole>>> request,
            String operateUserId,
            String pageNo
    ){
        // operateUserId and page. The list is typed as StructureRole.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getStructureRoleGroups");
        params.put("operateUserId", operateUserId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 根据权限组别列出子权限
     */
    public void listStructureRoleGroup(
            ObjectRequest<StructureRole, QXResponse<List<StructureRole>>> request,
            String operateUserId,
            String parentId,
            String pageNo
    ){
        // parentId selects the group whose child roles are listed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "listStructureRoleGroup");
        params.put("operateUserId", operateUserId);
        params.put("parentId", parentId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 创建biu
     */
    public void createBiu(
            ObjectRequest<Long, QXResponse<Long>> request,
            String userId,
            String biuContent,
            String biuType,
            String biuReceiverUids,
            String attachmentPaths
    ){
        // Same fields as createMessageBiu except messageUUID. Returns a Long.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createBiu");
        params.put("userId", userId);
        params.put("biuType", biuType);
        params.put("biuReceiverUids", biuReceiverUids);
        params.put("biuContent", biuContent);
        params.put("attachmentPaths", attachmentPaths);
        request(params, request, this);
    }

    /**
     * 获取biu
     */
    public void getBius(
            ObjectRequest<Biu, QXResponse<List<Biu>>> request,
            String userId,
            String type,
            String pageNo
    ){
        // type and page narrow the list of Biu.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getBius");
        params.put("userId", userId);
        params.put("type", type);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     *  通过课堂id获取直播信息
     */
    public void getLiveInfoByVid(
            ObjectRequest<LiveInfo, QXResponse<LiveInfo>> request,
            String vid
    ){
        // vid only. Returns one LiveInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getLiveInfoByVid");
        params.put("vid", vid);
        request(params, request, this);
    }

    /**
     *  获取课堂的PPT打开信息
     */
    public void getVclassPPTOpenInfo(
            ObjectRequest<PPTOpenInfo, QXResponse<PPTOpenInfo>> request,
            String vid
    ){
        // vid only. Returns one PPTOpenInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getVclassPPTOpenInfo");
        params.put("vid", vid);
        request(params, request, this);
    }

    /**
     *  组织架构赋权限
     */
    public void assignStructrueRoleToUser(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUid,
            String userId,
            String roleId
    ){
        // The operator key here is operateUid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "assignStructrueRoleToUser");
        params.put("operateUid", operateUid);
        params.put("userId", userId);
        params.put("roleId", roleId);
        request(params, request, this);
    }

    /**
     *  查看权限下所有人
     */
    public void getUsersByStructrureRoleId(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String operateUid,
            String roleId,
            String pageNo
    ){
        // Uses operateUid. Paged by the caller's pageNo text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUsersByStructrureRoleId");
        params.put("operateUid", operateUid);
        params.put("roleId", roleId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     *  删除用户的权限
     */
    public void deleteStructureRoleOfUser(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUid,
            String userId,
            String roleId
    ){
        // One user and one role. deleteStructureRoleUsers is the batch form.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteStructureRoleOfUser");
        params.put("operateUid", operateUid);
        params.put("userId", userId);
        params.put("roleId", roleId);
        request(params, request, this);
    }

    /**
     *  批量移除用户的权限
     */
    public void deleteStructureRoleUsers(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUid,
            String roleId,
            String userIds
    ){
        // userIds is one joined string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteStructureRoleUsers");
        params.put("operateUid", operateUid);
        params.put("userIds", userIds);
        params.put("roleId", roleId);
        request(params, request, this);
    }

    /**
     *  批量添加用户的权限
     */
    public void batchAddStrcutreRoleUsers(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUid,
            String roleId,
            String userIds

    ){
        // Same keys as deleteStructureRoleUsers, under method batchAddStrcutreRoleUsers.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "batchAddStrcutreRoleUsers");
        params.put("operateUid", operateUid);
        params.put("roleId", roleId);
        params.put("userIds", userIds);
        request(params, request, this);
    }

    /**
     *  获取徽章
     */
    public void getPageBadges(
            ObjectRequest<PageBadge, QXResponse<List<PageBadge>>> request,
            String userId
    ){
        // userId only. The list is typed as PageBadge.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getPageBadges");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     *  组织架构联系人
     */
    public void getUsersByStructureContact(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String userName,
            String colUid,
            String pageNo
    ){
        // userName, colUid and page as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUsersByStructureContact");
        params.put("userName", userName);
        params.put("colUid", colUid);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     *  修改聊天群组的群主
     */
    public void changeChatGroupOwner(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String chatGroupId,
            String oldOwnerId,
            String newOwnerId

    ){
        // Sends both old and new owner ids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "changeChatGroupOwner");
        params.put("chatGroupId", chatGroupId);
        params.put("oldOwnerId", oldOwnerId);
        params.put("newOwnerId", newOwnerId);
        request(params, request, this);
    }

    /**
     *  获取设备
     */
    public void getDeviceBySerialNmber(
            ObjectRequest<String, QXResponse<String>> request,
            String serialNmber
    ){
        // The reply is a String.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getDeviceBySerialNmber");
        params.put("serialNmber", serialNmber);
        request(params, request, this);
    }

    /**
     *  撤销消息
     */
    public void retractMessage(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userId,
            String messageUUID
    ){
        // userId and messageUUID. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "retractMessage");
        params.put("userId", userId);
        params.put("messageUUID", messageUUID);
        request(params, request, this);
    }

    /**
     *  获取最近聊天人
     */
    public void getUserRecentMessages(
            ObjectRequest<Message, QXResponse<List<Message>>> request,
            String userId
    ){
        // Unpaged: the full list of Message for userId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserRecentMessages");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     *  注册人脸
     */
    public void registerUserFaceId(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String userFaceId
    ){
        // Sends only userFaceId, so the user is named only by the accessUser header, and only when
        // someone is logged in.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "registerUserFaceId");
        params.put("userFaceId", userFaceId);
        request(params, request, this);
    }

    /**
     *  登录
     */
    public void login(
            ObjectRequest<LoginUser, QXResponse<LoginUser>> request,
            String userFaceId
    ){
        // Face-id login. It shares method login with the password overload but sends userFaceId
        // instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "login");
        params.put("userFaceId", userFaceId);
        request(params, request, this);
    }

    /**
     *  鉴定账号
     */
    public void identifyAccount(
            ObjectRequest<Integer, QXResponse<Integer>> request,
            String account
    ){
        // The reply is an Integer.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "identifyAccount");
        params.put("account", account);
        request(params, request, this);
    }

    /**
     *  删除用户消息列表
     */
    public void removeUserMessage(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String uuids
    ){
        // uuids is one joined string of messages.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removeUserMessage");
        params.put("uuids", uuids);
        request(params, request, this);
    }

    /**
     *  删除用户最近消息
     */
    public void removeUserRecentMessage(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String uuids
    ){
        // Same key as removeUserMessage, under method removeUserRecentMessage.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "removeUserRecentMessage");
        params.put("uuids", uuids);
        request(params, request, this);
    }

    /**
     *  获取公众号
     */
    public void getGongZhongHaoUsers(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String colUid
    ){
        // colUid only. The list is typed as Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getGongZhongHaoUsers");
        params.put("colUid", colUid);
        request(params, request, this);
    }

    /**
     *  获取分享窗口的人
     */
    public void getRecentShareUsers(
            ObjectRequest<ShareUser, QXResponse<List<ShareUser>>> request,
            String userId
    ){
        // userId only. The list is typed as ShareUser.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getRecentShareUsers");
        params.put("userId", userId);
        request(params, request, this);
    }

    /**
     *  获取用户所在班级的成员
     */
    public void getClazzMemberByUserId(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String colUid
    ){
        // colUid only. The list is typed as Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClazzMemberByUserId");
        params.put("colUid", colUid);
        request(params, request, this);
    }

    /**
     *  获取分享窗里面的好友
     */
    public void getFrendShipByUserId(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String colUid
    ){
        // Same key and type as getClazzMemberByUserId, under method getFrendShipByUserId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getFrendShipByUserId");
        params.put("colUid", colUid);
        request(params, request, this);
    }

    /**
     *  搜索分享人
     */
    public void searchShareUsers(
            ObjectRequest<ShareUser, QXResponse<List<ShareUser>>> request,
            String userId,
            String searchKeyWords,
            String pageNo,
            String dataType
    ){
        // searchKeyWords and dataType are free text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "searchShareUsers");
        params.put("userId", userId);
        params.put("searchKeyWords", searchKeyWords);
        params.put("pageNo", pageNo);
        params.put("dataType", dataType);

        request(params, request, this);
    }
    /**
     *  获取作业评论
     */
    public void getTopicsByZuoYeId(
            ObjectRequest<Topic, QXResponse<List<Topic>>> request,
            String accessUserId,

            String zyId,
            String pageNo
    ){
        // Carries accessUserId in the body as well as the accessUser header.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getTopicsByZuoYeId");
        params.put("accessUserId", accessUserId);
        params.put("zyId", zyId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     *  获取作业详情
     */
    public void getZuoYeInfo(
            ObjectRequest<JSONObject, QXResponse<JSONObject>> request,
            String zuoYeId
    ){
        // zuoYeId only. The reply is a raw JSONObject.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getZuoYeInfo");
        params.put("zuoYeId", zuoYeId);
        request(params, request, this);
    }

    /**
     *  复制习题到云库
     */
    public void copySubjectsToCloudFile(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,

            String parentCloudFileId,
            String subjectId
    ){
        // subjectId goes into parentCloudFileId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "copySubjectsToCloudFile");
        params.put("operateUserId", operateUserId);
        params.put("parentCloudFileId", parentCloudFileId);
        params.put("subjectId", subjectId);
        request(params, request, this);
    }

    /**
     *  上传微课到云库
     */
    public void createCloudFiles(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String operateUserId,

            String parentCloudFileId,
            String mids
    ){
        // mids is one joined string of materials.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "createCloudFiles");
        params.put("operateUserId", operateUserId);
        params.put("parentCloudFileId", parentCloudFileId);
        params.put("mids", mids);
        request(params, request, this);
    }

    /**
     *  获取用户云库根目录
     */
    public void getUserRootCloudDir(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String userId,
            String pageNo
    ){
        // userId and page. The list is typed as CloudFile.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserRootCloudDir");
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     *  列出云库中的习题
     */
    public void listCloudSubject(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String cloudFileId,
            String pageNo
    ){
        // cloudFileId and the caller's page text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "listCloudSubject");
        params.put("cloudFileId", cloudFileId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     *  列出云库中的文件夹
     */
    public void listCloudDir(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String cloudFileId,
            String pageNo
    ){
        // Same keys as listCloudSubject, under method listCloudDir.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "listCloudDir");
        params.put("cloudFileId", cloudFileId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取filterOption的云文件列表
     */
    public void filterCloudFile(
            ObjectRequest<CloudFile, QXResponse<List<CloudFile>>> request,
            String userId,
            String parentId,
            String filterOption,
            String pageNo
    ) {
        // filterOption is passed through as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "filterCloudFile");
        params.put("userId", userId);
        params.put("parentId", parentId);
        params.put("filterOption", filterOption);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     *  根据班级id获取成员
     */
    public void getClazzMemberByClazzId(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String clazzId
    ) {
        // clazzId only. The list is typed as Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getClazzMemberByClazzId");
        params.put("clazzId", clazzId);
        request(params, request, this);
    }

    /**
     *  在课堂中使用云文件
     */
    public void useCloudFileInClass(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String vclassId,
            String cid
    ) {
        // vclassId and cid as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "useCloudFileInClass");
        params.put("vclassId", vclassId);
        params.put("cid", cid);
        request(params, request, this);
    }

    /**
     *  获取课堂使用过的全部文件
     */
    public void getVclassUsedAllFile(
            ObjectRequest<Resouce, QXResponse<List<Resouce>>> request,
            String vclassId,
            String pageNo
    ) {
        // The list is typed as Resouce.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getVclassUsedAllFile");
        params.put("vclassId", vclassId);
        params.put("pageNo", pageNo);
        request(params, request, this);
    }

    /**
     * 获取盒子管理的所有用户
     */
    public void getAllUserManagedByBox(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String mac
    ) {
        // Overload without type. The one below adds it, and a null type gives the same JSON.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getAllUserManagedByBox");
        params.put("mac", mac);
        request(params, request, this);
    }

    /**
     * 手环签到
     */
    public void attendByBracelet(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String vid,
            String mac
    ) {
        // vid and mac as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "attendByBracelet");
        params.put("mac", mac);
        params.put("vid", vid);
        request(params, request, this);
    }

    /**
     * 服务器根据表情实体解析表情数据
     */
    public void pushHomeworkFaceEmotion(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String filePath
    ) {
        // filePath only. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "pushHomeworkFaceEmotion");
        params.put("filePath", filePath);
        request(params, request, this);
    }

    /**
     *  按类型获取盒子管理的用户
     */
    public void getAllUserManagedByBox(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String mac,
            String type
    ) {
        // Adds type to the one-argument payload.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "getAllUserManagedByBox");
        params.put("mac", mac);
        params.put("type", type);
        request(params, request, this);
    }

    /**
     *  判断是否绑定具体教室
     */
    public void checkRepeatBindBox(
            ObjectRequest<ClassRoom, QXResponse<ClassRoom>> request,
            String mac,
            String type
    ) {
        // mac and type. Returns a single ClassRoom.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "checkRepeatBindBox");
        params.put("mac", mac);
        params.put("type", type);
        request(params, request, this);
    }

    /**
     * 手环签到（教室版）
     */
    public void attendByBraceletRoomVersion(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String cid,
            String mac
    ) {
        // Uses cid where attendByBracelet uses vid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "attendByBraceletRoomVersion");
        params.put("mac", mac);
        params.put("cid", cid);
        request(params, request, this);
    }

    /**
     * 转制office文件
     */
    public void transcodeOfficeHandleFile(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String sourcePaths
    ) {
        // sourcePaths is one joined string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "transcodeOfficeHandleFile");
        params.put("sourcePaths", sourcePaths);
        request(params, request, this);
    }

    /**
     * 服务器根据表情实体解析表情数据
     */
    public void pushTopicEmotion(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String dataFileURL
    ) {
        // dataFileURL only. The reply is a Boolean.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "pushTopicEmotion");
        params.put("dataFileURL", dataFileURL);
        request(params, request, this);
    }

    /**
     *  根据mac地址获得家长
     */
    public void findStudentParentByMacAddress(
            ObjectRequest<Users, QXResponse<List<Users>>> request,
            String macAddress
    ) {
        // macAddress only. The list is typed as Users.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "findStudentParentByMacAddress");
        params.put("macAddress", macAddress);
        request(params, request, this);
    }

    /**
     *  家长登录
     */
    public void parentLogin(
            ObjectRequest<LoginUser, QXResponse<LoginUser>> request,
            String username,
            String password
    ) {
        // Same username and password keys as login, under method parentLogin.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "parentLogin");
        params.put("username", username);
        params.put("password", password);
        request(params, request, this);
    }

    /**
     *  查看作业
     */
    public void viewFuzzyHomework(
            ObjectRequest<FuzzyHomeworkItem, QXResponse<List<FuzzyHomeworkItem>>> request,
            String tId,
            String stuId
    ) {
        // tId and stuId. The list is typed as FuzzyHomeworkItem.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "viewFuzzyHomework");
        params.put("tId", tId);
        params.put("stuId", stuId);
        request(params, request, this);
    }

    /**
     *  提交作业答案和表情
     */
    public void submitFuzzyHomeworkAnswerAndEmotion(
            ObjectRequest<Boolean, QXResponse<Boolean>> request,
            String answerData,
            String emotionDataFileURL
    ) {
        // answerData and emotionDataFileURL are passed through as text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "submitFuzzyHomeworkAnswerAndEmotion");
        params.put("answerData", answerData);
        params.put("emotionDataFileURL", emotionDataFileURL);
        request(params, request, this);
    }

}
