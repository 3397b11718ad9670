/*
 * Central singleton for app data: typed get/set calls on local storage go to DTWData_Local, and
 * remote API calls go through DTWData_Remote. Replies are parsed from JSON into DTWObject trees.
 * Identical in-flight requests are merged under one hashed key, so each waiting listener gets the
 * same result on mHandler's thread. Successful replies are cached and can stand in for later
 * replies that lack a "c" code, and a code that AuthManager rejects logs the user out. A per-api
 * list of use_time values is collected in m_ApiState; OnPause saves it to file storage, and
 * OnResume either reloads it or reports and discards it.
 */
package com.ixronia.Challenger.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.util.TipManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one instance is meant to exist, reached through instance(); DTWObject is an inner class and
 * needs it as its enclosing instance.
 */
public class DTWData {
    /**
     * Result codes compared with the reply's "c" field; only SUCCESS is cached, and
     * PARSE_DATA_ERROR is what listeners get when the parsed reply has no "c".
     */
    public static int SUCCESS = 1;
    public static int ERROR = 0;
    public static int OTHER_ERROR = 3;
    public static int FORCE_SYNC = 4;
    public static int LESS_RESOURCE = 11;
    public static int FORCE_UPDATE = 777;
    public static int PARSE_DATA_ERROR = -1;

    /**
     * Bit flags OR-ed into IDTWDataListener.mCallPolicy; this class tests NoParseReturn and
     * NoUseCache with bitwise AND and hands the whole mask to DTWData_Remote.CallBack.
     */
    public static int CallPolicy_Force = 0x100;
    public static int CallPolicy_Auto = 0x200;
    public static int CallPolicy_NoPublicParam = 0x400;
    public static int CallPolicy_NoParseReturn = 0x800;
    public static int CallPolicy_NoEncrypt = 0x1000;
    public static int CallPolicy_NoUseCache = 0x02;
    public static int CallPolicy_Permanent = 0x04;

    public enum ApiType {
        RawUrl, Old, Story, New,
    };

    public enum StorageType {
        MemData, AppData, UserData, AppFileData, UserFileData,
    };

    /**
     * Callers subclass this and override docomplete to receive the result code and the reply's "d"
     * member; for merged requests only the first caller's mCallPolicy is used.
     */
    public static class IDTWDataListener {
        public int mCallPolicy = 0;

        public IDTWDataListener() {
        }

        public IDTWDataListener(int policys) {
            mCallPolicy = policys;
        }

        public void docomplete(int c, DTWObject data) {

        }

    };

    public static class DTWParams {
        private Bundle mParams = new Bundle();

        /**
         * Arguments alternate key, value; values are stored as their toString text, a trailing key
         * without a value is dropped, and an element whose text is empty is never used as a key,
         * so ("a", 1, "b") gives {a:"1"}.
         */
        public DTWParams(Object... in) {
            String key = "";
            for (Object it : in) {
                if (key.length() == 0)
                    key = it.toString();
                else {
                    mParams.putString(key, it.toString());
                    key = "";
                }
            }
        }

        public Bundle toBundle() {
            return mParams;
        }

        /**
         * Any exception while building the JSON falls through to return the empty string.
         */
        public String toJSONString() {
            String s = "";
            try {
                JSONObject obj = new JSONObject();
                for (String it : mParams.keySet()) {
                    obj.put(it, mParams.get(it));
                }
                return obj.toString();
            } catch (Exception e) {
            }
            return s;
        }
    }

    /**
     * Wraps one value: a HashMap of raw values for a JSON object, an ArrayList of DTWObject for an
     * array, a scalar, another DTWObject, or null, which means empty.
     */
    public class DTWObject {
        private Object m_obj;

        DTWObject() {
            m_obj = null;
        }

        DTWObject(Object obj) {
            m_obj = obj;
        }

        // ---------------------JSONString转换---------------------------
        public String toJSONString() {
            return _toJSONObject(new JSONObject(), this).toString();
        }

        /**
         * Maps are written into out, arrays become a JSONArray, and strings and numbers are
         * returned as-is; any other value, such as a Boolean or null, yields the empty out object,
         * and an exception returns out as filled so far.
         */
        private Object _toJSONObject(JSONObject out, DTWObject in) {
            try {
                if (in.m_obj instanceof DTWObject) {
                    return _toJSONObject(new JSONObject(), (DTWObject) in.m_obj);
                }

                if (in.m_obj instanceof HashMap) {
                    for (String _k : in.keys()) {
                        DTWObject _o = in.get(_k);
                        out.put(_k, _toJSONObject(new JSONObject(), new DTWObject(_o.m_obj)));
                    }
                } else if (in.m_obj instanceof ArrayList) {
                    JSONArray array = new JSONArray();
                    for (DTWObject _o : in.toArray()) {
                        array.put(_toJSONObject(new JSONObject(), new DTWObject(_o.m_obj)));
                    }
                    return array;
                } else if (in.m_obj instanceof String) {
                    return in.toString();
                } else if (in.m_obj instanceof Number) {
                    return in.toNumber();
                }
            } catch (Exception eue) {
            }
            return out;
        }

        /**
         * On success this object is changed and returned; on bad input a new empty DTWObject is
         * returned and this one is untouched, and the top level must be a JSON object, since a
         * top-level array fails.
         */
        public DTWObject fromJSONString(String input) {
            try {
                m_obj = _parse(new JSONObject(input));
            } catch (Exception e) {
                return new DTWObject(null);
            }
            return this;
        }

        /**
         * Nested objects become HashMaps and arrays become ArrayLists, while scalars are stored
         * unwrapped; any exception makes the whole result null.
         */
        private Object _parse(JSONObject json) {
            try {
                Iterator<String> keyIter = json.keys();
                HashMap<String, Object> valueMap = new HashMap<String, Object>();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    Object value = json.get(key);
                    if (value instanceof JSONObject) {
                        valueMap.put(key, _parse((JSONObject) value));
                    } else if (value instanceof JSONArray) {
                        valueMap.put(key, _parseArray((JSONArray) value));
                    } else {
                        valueMap.put(key, value);
                    }
                }
                return valueMap;
            } catch (Exception exception) {
                return null;
            }
        }

        /**
         * Unlike map values, every array element is wrapped in a DTWObject, which is what toArray
         * and _reportApiState expect.
         */
        private ArrayList<DTWObject> _parseArray(JSONArray vec) throws Exception {
            ArrayList<DTWObject> _al = new ArrayList<DTWObject>();
            for (int i = 0; i < vec.length(); i++) {
                Object _item = vec.get(i);
                if (_item instanceof JSONArray) {
                    _al.add(new DTWObject(_parseArray((JSONArray) _item)));
                } else if (_item instanceof JSONObject) {
                    _al.add(new DTWObject(_parse((JSONObject) _item)));
                } else {
                    _al.add(new DTWObject(_item));
                }
            }
            return _al;
        }

        // --------------解析后对象操作-----------------------
        public boolean empty() {
            return m_obj == null ? true : false;
        }

        public void clear() {
            m_obj = null;
        }

        @Override
        public String toString() {
            // Only String and Integer values yield text; a Long, Double or Boolean gives "".
            if (m_obj instanceof String || m_obj instanceof Integer)
                return m_obj.toString();
            return "";
        }

        public Number toNumber() {
            // Non-numbers, including null, read as 0.
            return (m_obj instanceof Number) ? (Number) m_obj : 0;
        }

        public ArrayList<DTWObject> toArray() {
            return m_obj instanceof ArrayList<?> ? (ArrayList<DTWObject>) m_obj : new ArrayList<DTWObject>();
        }

        public boolean hasKey(String key) {
            return m_obj != null ? _getMap().containsKey(key) : false;
        }

        public String getStrValue(String key, String vDefault) {
            // _getMap turns a null value into an empty map as a side effect, and any stored value
            // is rendered with its own toString, so numbers become digits.
            if (_getMap() != null) {
                Object _o = _getMap().get(key);
                if (_o != null)
                    return _o.toString();
            }
            return vDefault;
        }

        public String getStrValue(String key) {
            return getStrValue(key, "");
        }

        public int getIntValue(String key, int vDefault) {
            String _r = getStrValue(key, "");
            // The text goes through Integer.parseInt, so a value like "1.5" or "true" throws
            // NumberFormatException instead of giving vDefault.
            return (!_r.isEmpty() ? Integer.parseInt(_r) : vDefault);
        }

        public int getIntValue(String key) {
            return getIntValue(key, 0);
        }

        public boolean getBoolValue(String key) {
            int _r = getIntValue(key, 0);
            return (_r != 0);

        }

        public ArrayList<DTWObject> getArrayListValue(String key) {
            // A missing key returns null; a value that is not an ArrayList throws
            // ClassCastException.
            return (ArrayList<DTWObject>) _getMap().get(key);
        }

        public DTWObject get(String key) {
            // The wrapper holds the same object reference, so changes made to a nested map through
            // it also change this map; a missing key gives an empty DTWObject.
            return new DTWObject(_getMap().get(key));
        }

        public Set<String> keys() {
            // Arrays report no keys, so loops over keys() skip their elements.
            return m_obj != null && m_obj instanceof ArrayList ? new HashMap<String, Object>().keySet() : _getMap()
                    .keySet();
        }

        public int size() {
            return m_obj != null ? m_obj instanceof ArrayList ? ((ArrayList<DTWObject>) m_obj).size() : _getMap().size()
                    : 0;
        }

        public DTWObject remove(String key) {
            _getMap().remove(key);
            return this;
        }

        public DTWObject put(String key, Object value) {
            _getMap().put(key, value);
            return this;
        }

        public DTWObject put(String key) {
            _getMap().put(key, new DTWObject());
            return this;
        }

        /**
         * Follows nested DTWObject wrappers down to the map; arrays and scalars give null, so the
         * map methods above throw NullPointerException on them.
         */
        private HashMap<String, Object> _getMap() {
            if (m_obj == null)
                m_obj = new HashMap<String, Object>();
            return m_obj instanceof DTWObject ? ((DTWObject) m_obj)._getMap()
                    : (m_obj instanceof HashMap ? (HashMap<String, Object>) m_obj : null);
        }
    }

    public DTWObject newDataObject() {
        return newDataObject(null);
    }

    /**
     * Needed outside this class because the DTWObject constructors are package-private and need a
     * DTWData instance.
     */
    public DTWObject newDataObject(Object obj) {
        return new DTWObject(obj);
    }

    private final static DTWData s_obj = new DTWData();

    public static DTWData instance() {
        return s_obj;
    }

    /**
     * Maps callKey to every listener waiting on the same in-flight request; an entry exists only
     * from the first RemoteGet until its result is dispatched.
     */
    private final HashMap<String, ArrayList<IDTWDataListener>> m_mapListener = new HashMap<String, ArrayList<IDTWDataListener>>();
    /**
     * new Handler() binds to the Looper of the thread that first loads DTWData, and results are
     * dispatched on that thread.
     */
    private final Handler mHandler = new Handler();

    // -------- Local
    public boolean Init(Context context, String strUID) {
        return true;
    }

    private final DTWData_Local mLocal = new DTWData_Local();

    // --------- INT
    public int GetIntValue(StorageType type, String key, final int vDefault) {
        // The sentinel default tells "key absent" apart from a stored value; stored text that is
        // not an integer makes parseInt throw.
        String ret = GetStrValue(type, key, "__bxc_bxc__");
        return (!ret.equals("__bxc_bxc__") ? Integer.parseInt(ret) : vDefault);
    }

    public long GetLongValue(StorageType type, String key, final long vDefault) {
        String ret = GetStrValue(type, key, "__bxc_bxc__");
        return (!ret.equals("__bxc_bxc__") ? Long.parseLong(ret) : vDefault);
    }

    public Double GetDoubleValue(StorageType type, String key, final Double vDefault) {
        String ret = GetStrValue(type, key, "__bxc_bxc__");
        return (!ret.equals("__bxc_bxc__") ? Double.valueOf(Double.parseDouble(ret)) : vDefault);
    }

    public String GetStrValue(StorageType type, String key, String vDefault) {
        return mLocal.Get(type, key, vDefault);
    }

    /**
     * Numbers are stored as their decimal text so the Get*Value methods can parse them back.
     */
    public boolean Set(StorageType type, String key, Double value) {
        return mLocal.Set(type, key, Double.toString(value));
    }

    public boolean Set(StorageType type, String key, int value) {
        return mLocal.Set(type, key, Integer.toString(value));
    }

    public boolean Set(StorageType type, String key, long value) {
        return mLocal.Set(type, key, Long.toString(value));
    }

    public boolean Set(StorageType type, String key, String value) {
        return mLocal.Set(type, key, value);
    }

    // ------------------------------ Data from Internet
    public void RemoteGetStory(String api, Bundle params, String postData, final IDTWDataListener callBack) {
        RemoteGet(ApiType.Story, api, params, postData, callBack);
    }

    public void RemoteGet(String api, Bundle params, final IDTWDataListener callBack) {
        RemoteGet(ApiType.Old, api, params, "", callBack);
    }

    public void RemoteGet(ApiType apiType, final String api, Bundle params, String postData,
            final IDTWDataListener callBack) {
        // Requests with the same api type, api, params and post data share one key, so concurrent
        // callers wait on one request; params are keyed by Bundle.toString(), so only identical
        // string forms are merged.
        final String callKey = AppUtils.getMd5(apiType + "_" + api + "_" + (params == null ? "" : params.toString())
                + "_" + (postData == null ? "" : postData));
        // Listeners, including null from RemoteGet(api), join the list before the request starts;
        // nulls are skipped at dispatch.
        boolean _has = m_mapListener.containsKey(callKey);
        if (!_has) {
            m_mapListener.put(callKey, new ArrayList<IDTWDataListener>());
        }
        m_mapListener.get(callKey).add(callBack);
        if (!_has) { // 仅发起一次请求
            DTWData_Remote _obj = new DTWData_Remote();
            // Taken from the first caller only; listeners that join later do not change how the
            // shared reply is parsed or cached.
            int callPolicy = callBack == null ? 0 : callBack.mCallPolicy;
            _obj.ApiGet(apiType, api, params, postData, new DTWData_Remote.CallBack(callPolicy) {
                @Override
                public void docomplete(String strRet, final long use_time) {
                    // Parsing and the cache update happen in the remote callback before posting,
                    // and the post then delivers the result on mHandler's thread.
                    final DTWObject out = _dealRemoteData(callKey, strRet, callBack);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 分发结果
                            try {
                                // Every waiting listener gets the same c and d; an exception
                                // thrown by one listener stops delivery to the rest and shows a
                                // tip.
                                for (IDTWDataListener _it : m_mapListener.get(callKey)) {
                                    if (_it != null)
                                        _it.docomplete(out.getIntValue("c", DTWData.PARSE_DATA_ERROR), out.get("d"));
                                }
                            } catch (Exception e) {
                                TipManager.instance().Show("Remote Call API Exception");
                                e.printStackTrace();
                            }
                            // Removed after dispatch so the next identical call starts a new
                            // request.
                            m_mapListener.remove(callKey);

                            // Times are grouped by api alone, so calls with different params add
                            // to the same list.
                            if (!m_ApiState.hasKey(api)) {
                                m_ApiState.put(api, new ArrayList<DTWObject>());
                            }
                            ArrayList<DTWObject> data = m_ApiState.getArrayListValue(api);
                            data.add(new DTWObject(use_time));
                        }
                    });
                }
            });
        }
    }

    public void RemoteGet(String api, IDTWDataListener callBack) {
        RemoteGet(api, null, callBack);
    }

    public void RemoteGet(String api, Bundle params) {
        RemoteGet(api, params, null);
    }

    public void RemoteGet(String api) {
        RemoteGet(api, null, null);
    }

    /**
     * With NoParseReturn the raw text becomes {c:1, d:text}, so it always counts as SUCCESS and is
     * cached. A parsed reply with c == 1 is cached, while one that AuthManager rejects is logged
     * and triggers Logout. A reply without "c", such as unparseable text, is replaced by the
     * cached reply unless NoUseCache is set.
     */
    private DTWObject _dealRemoteData(String callKey, String strRet, IDTWDataListener callBack) {
        boolean _debug = false;
        int callPolicy = callBack == null ? 0 : callBack.mCallPolicy;
        DTWObject ret = instance().newDataObject();
        if ((callPolicy & CallPolicy_NoParseReturn) == 0) {
            ret.fromJSONString(strRet);
        } else {
            ret.put("c", 1);
            ret.put("d", strRet);
        }
        if (!_debug && ret.hasKey("c")) {
            int c = ret.getIntValue("c");
            if (AuthManager.CheckAccessTokenInValid(c)) {
                UsageLog.instance().sendMessage("API_Need_Logout", callKey, String.valueOf(c));
                Challenger.Logout();
            } else if (c == SUCCESS) // 仅缓存成功的数据
                m_mapRemoteCallCache.put(callKey, ret);
        } else if ((callPolicy & CallPolicy_NoUseCache) == 0
                && m_mapRemoteCallCache.containsKey(callKey)) {
            ret = m_mapRemoteCallCache.get(callKey);
        }
        return ret;
    }

    private HashMap<String, DTWObject> m_mapRemoteCallCache = new HashMap<String, DTWObject>();

    public void AsyncCall(IDTWDataListener callback) {
        DTWData_Remote _obj = new DTWData_Remote();
        _obj.AsyncCall(callback);
    }

    // ----------API State 连接API返回时间统计
    public void OnPause() {
        // The AppFileData value under this key holds the stats; the AppData value under the same
        // key holds the last report time.
        String str = m_ApiState.toJSONString();
        Set(StorageType.AppFileData, "_api_state", str);
        m_ApiState.clear();
    }

    private DTWObject m_ApiState = new DTWObject();

    public void OnResume() {
        // The default of 0 makes the first run report at once; 12 * 3600 * 1000 = 43,200,000 still
        // fits in int.
        long ts = GetLongValue(StorageType.AppData, "_api_state", 0);
        // 每12小时最多报告一次
        if (new Date().getTime() - ts > 12 * 3600 * 1000) {
            // After a report the file is emptied and nothing is reloaded, so collection starts
            // again from the m_ApiState cleared in OnPause.
            _reportApiState();
            Set(StorageType.AppData, "_api_state", new Date().getTime());
        } else {
            m_ApiState.fromJSONString(GetStrValue(StorageType.AppFileData, "_api_state", ""));
        }
    }

    /**
     * For each api the times are sorted ascending: min is the first, max2 the last, and the
     * average and max cover only the values below 12000. For example, [15000, 300, 500] sends avg
     * "400" and "300|500|15000". An api whose values are all 12000 or more sends nothing.
     */
    private void _reportApiState() {
        try {
            String str = GetStrValue(StorageType.AppFileData, "_api_state", "");
            DTWObject obj = newDataObject().fromJSONString(str);
            if (obj.empty())
                return;
            for (String api : obj.keys()) {
                ArrayList<DTWObject> _ts = obj.getArrayListValue(api);
                if (_ts == null || _ts.size() == 0)
                    continue;
                // Compares intValue, so values are ordered as ints.
                Collections.sort(_ts, new Comparator<DTWObject>() {
                    @Override
                    public int compare(DTWObject lhs, DTWObject rhs) {
                        return (lhs.toNumber().intValue() > rhs.toNumber().intValue()) ? 1 : -1;
                    }

                });
                long max2 = _ts.get(_ts.size() - 1).toNumber().longValue();
                long min = _ts.get(0).toNumber().longValue();
                int cnt = 0;
                long _sum = 0;
                for (DTWObject it : _ts) {
                    long _v = it.toNumber().longValue();
                    // The list is sorted, so the first value at or above 12000 ends the loop and
                    // cnt counts all values below it.
                    if (_v >= 12000)
                        break;
                    _sum += _v;
                    cnt++;
                }
                if (cnt > 0) {
                    long avg = _sum / cnt;
                    long max = _ts.get(cnt - 1).toNumber().longValue();
                    UsageLog.instance().sendMessage("_api_state", api, String.valueOf(avg),
                            String.valueOf(min) + "|" + String.valueOf(max) + "|" + String.valueOf(max2));
                }
            }
        } catch (Exception ex) {

        }
        // Runs even after an exception, so stats are discarded once a report is attempted.
        Set(StorageType.AppFileData, "_api_state", "");
    }
}
