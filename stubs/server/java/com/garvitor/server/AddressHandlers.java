// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shipping addresses and the area tree (endpoints.md §11), and the company's vehicles (§12, table
 * "cars": carType "10" tractor / "20" trailer, carStatus "10" under review / "20" normal / "30"
 * frozen, status = warehouse scope "10" / "20" / "30", cardPath = photo bizIds). Addresses belong to a
 * company through buyerId, cars through memberId.
 */
public class AddressHandlers implements Area {

    private static final String[] ADDRESS_FIELDS = {"receiverName", "receiverUserName", "receiverMobile",
            "receiverTelephone", "receiverIdCard", "receiverProvinces", "receiverProvincesCode", "receiverCities",
            "receiverCitiesCode", "receiverRegions", "receiverRegionsCode", "receiverAddress", "remark"};

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.get("app/ListAddress", this::listAddress);
        r.post("app/AddAddress", req -> saveAddress(req, null));
        r.post("app/UpdateAddress", req -> saveAddress(req, address(req, req.qLong("id", 0))));
        r.post("app/DeleteAddress", this::deleteAddress);
        r.post("app/SetDefaultAddress", this::setDefaultAddress);
        r.get("app/DefaultAddress", this::defaultAddress);
        r.get("app/DetailAddress", req -> Reply.ok(address(req, req.qLong("addressId", 0))));
        r.get("app/AreaList", this::areaList);
        r.get("app/CarList", this::carList);
        r.get("app/CarDetail", req -> Reply.ok(carDetail(car(req, req.qLong("carBuyerId", 0)))));
        r.post("app/AddCar", this::addCar);
        r.post("app/CarUpdate", this::carUpdate);
        r.post("app/CarDelete", this::carDelete);
        r.post("app/CarUploadImg", this::carUploadImg);
        r.post("app/VisibleCarList", this::visibleCarList);
        r.get("app/TractorAttributes", req -> Reply.ok(attributes("tractorType")));
        r.get("app/TrailerAttributes", req -> Reply.ok(attributes("trailerType")));
    }

    // ------------------------------------------------------------------ addresses

    /** The company's live addresses, the default first, then the newest. */
    private List<JSONObject> addresses(long memberId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : store.findAll("addresses", "buyerId", memberId)) {
            if ("Y".equals(a.getString("aliveFlag"))) {
                rows.add(a);
            }
        }
        rows.sort((a, b) -> a.getBooleanValue("isDefaulted") != b.getBooleanValue("isDefaulted")
                ? (a.getBooleanValue("isDefaulted") ? -1 : 1)
                : Long.compare(b.getLongValue("id"), a.getLongValue("id")));
        return rows;
    }

    private Reply listAddress(Req req) {
        String keywords = req.q("keywords");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : addresses(req.memberId())) {
            if (keywords == null || keywords.trim().isEmpty() || matches(a, keywords.trim())) {
                rows.add(a);
            }
        }
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private static boolean matches(JSONObject a, String keywords) {
        for (String f : ADDRESS_FIELDS) {
            String v = a.getString(f);
            if (v != null && v.contains(keywords)) {
                return true;
            }
        }
        return false;
    }

    /** An address of the current company (also a deleted one, which orders may still name). */
    private JSONObject address(Req req, long id) {
        JSONObject a = store.find("addresses", "id", id);
        if (a == null || a.getLongValue("buyerId") != req.memberId()) {
            throw Reply.fail(400, "收货地址不存在");
        }
        return a;
    }

    /** Adds (row null) or changes an address; isDefault 1 makes it the default (a default stays one). */
    private Reply saveAddress(Req req, JSONObject row) {
        long memberId = req.memberId();
        if (row != null && !"Y".equals(row.getString("aliveFlag"))) {
            throw Reply.fail(400, "收货地址不存在");
        }
        checkArea(store, req.str("receiverProvincesCode"), req.str("receiverProvinces"), req.str("receiverCitiesCode"),
                req.str("receiverCities"), req.str("receiverRegionsCode"), req.str("receiverRegions"));
        JSONObject data = new JSONObject(true);
        data.put("receiverAddress", need(req, "receiverAddress", "详细地址不能为空"));
        data.put("receiverName", need(req, "receiverName", "公司名称不能为空"));
        data.put("receiverUserName", need(req, "receiverUserName", "联系人不能为空"));
        String mobile = need(req, "receiverMobile", "手机号不能为空");
        if (!mobile.matches("1\\d{10}")) {
            throw Reply.fail(400, "手机号格式错误");
        }
        for (String f : ADDRESS_FIELDS) {
            data.put(f, req.str(f) == null ? "" : req.str(f).trim());
        }
        if (row == null) {
            row = new JSONObject(true);
            row.put("id", store.nextId());
            row.put("buyerId", memberId);
            row.put("aliveFlag", "Y");
            row.put("isDefaulted", false);
            store.table("addresses").add(row);
        }
        row.putAll(data);
        if ("1".equals(req.str("isDefault"))) {
            makeDefault(memberId, row);
        }
        return Reply.ok();
    }

    private static String need(Req req, String key, String message) {
        String v = req.str(key);
        if (v == null || v.trim().isEmpty()) {
            throw Reply.fail(400, message);
        }
        return v.trim();
    }

    private void makeDefault(long memberId, JSONObject row) {
        for (JSONObject a : store.findAll("addresses", "buyerId", memberId)) {
            a.put("isDefaulted", a == row);
        }
    }

    private Reply deleteAddress(Req req) {
        JSONObject a = address(req, req.qLong("id", 0));
        if (a.getBooleanValue("isDefaulted")) {
            throw Reply.fail(400, "默认收货地址不能删除");
        }
        a.put("aliveFlag", "N");
        return Reply.ok();
    }

    private Reply setDefaultAddress(Req req) {
        JSONObject a = address(req, req.body.getLongValue("addressId"));
        if (!"Y".equals(a.getString("aliveFlag"))) {
            throw Reply.fail(400, "收货地址不存在");
        }
        makeDefault(req.memberId(), a);
        return Reply.ok();
    }

    /** The default address, or an empty answer ("null") when the company has none. */
    private Reply defaultAddress(Req req) {
        for (JSONObject a : addresses(req.memberId())) {
            if (a.getBooleanValue("isDefaulted")) {
                return Reply.ok(a);
            }
        }
        return Reply.ok("null");
    }

    /** The whole tree for parentId 0, else the children of the province or city with that code. */
    private Reply areaList(Req req) {
        String parent = req.q("parentId");
        if (parent == null || parent.isEmpty() || "0".equals(parent)) {
            return Reply.ok(store.table("areas"));
        }
        for (JSONObject p : store.table("areas")) {
            if (parent.equals(p.getString("code"))) {
                return Reply.ok(p.getJSONArray("list"));
            }
            for (Object c : p.getJSONArray("list")) {
                if (parent.equals(((JSONObject) c).getString("code"))) {
                    return Reply.ok(((JSONObject) c).getJSONArray("list"));
                }
            }
        }
        return Reply.ok(new JSONArray());
    }

    /** Province, city and district must be one branch of the areas tree, codes matching names. */
    static void checkArea(Store store, String provinceCode, String province, String cityCode, String city,
                          String regionCode, String region) {
        JSONObject p = child(store.table("areas"), provinceCode, province);
        JSONObject c = p == null ? null : child(p.getJSONArray("list"), cityCode, city);
        JSONObject r = c == null ? null : child(c.getJSONArray("list"), regionCode, region);
        if (r == null) {
            throw Reply.fail(400, p == null ? "地址不能为空" : "请输入完整的省市区");
        }
    }

    private static JSONObject child(List<?> list, String code, String name) {
        if (list == null || code == null) {
            return null;
        }
        for (Object o : list) {
            JSONObject area = (JSONObject) o;
            if (code.equals(area.getString("code")) && (name == null || name.equals(area.getString("name")))) {
                return area;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ cars

    /** carStatus / wareScope: comma lists of codes, empty = any; keywords in the plate number. */
    private Reply carList(Req req) {
        List<String> carStatus = codes(req.q("carStatus"));
        List<String> wareScope = codes(req.q("wareScope"));
        String keywords = req.q("keywords");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject car : store.findAll("cars", "memberId", req.memberId())) {
            if ((carStatus.isEmpty() || carStatus.contains(car.getString("carStatus")))
                    && (wareScope.isEmpty() || wareScope.contains(car.getString("status")))
                    && (keywords == null || keywords.trim().isEmpty()
                    || String.valueOf(car.getString("carNo")).toUpperCase().contains(keywords.trim().toUpperCase()))) {
                rows.add(carRow(car));
            }
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("carBuyerId"), a.getLongValue("carBuyerId")));
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    /**
     * Cars of one type for a pickup of an order line: a factory warehouse (warehouseType "10") leaves
     * out the cars allowed at external warehouses only (status "10"); rejected ones (status "30") are
     * left out always. The app lets only carStatus "20" be chosen.
     */
    private Reply visibleCarList(Req req) {
        long memberId = req.memberId();
        long orderDetailId = req.body.getLongValue("orderDetaild");
        if (orderDetailId != 0 && !ownsOrderLine(memberId, orderDetailId)) {
            throw Reply.fail(400, "订单不存在");
        }
        String carType = req.need("carType");
        JSONObject warehouse = req.body.containsKey("warehouseId")
                ? store.find("warehouses", "warehouseId", req.body.getLongValue("warehouseId")) : null;
        boolean factory = warehouse != null && "10".equals(warehouse.getString("warehouseType"));
        String carNo = req.str("carNo");
        JSONArray out = new JSONArray();
        for (JSONObject car : store.findAll("cars", "memberId", memberId)) {
            String scope = car.getString("status");
            if (carType.equals(car.getString("carType")) && !"30".equals(scope) && !(factory && "10".equals(scope))
                    && (carNo == null || String.valueOf(car.getString("carNo")).contains(carNo.trim()))) {
                out.add(carRow(car));
            }
        }
        return Reply.ok(out);
    }

    private boolean ownsOrderLine(long memberId, long orderDetailId) {
        for (JSONObject order : store.findAll("orders", "buyerId", memberId)) {
            JSONArray lines = order.getJSONArray("lines");
            for (int i = 0; lines != null && i < lines.size(); i++) {
                if (lines.getJSONObject(i).getLongValue("orderDetailId") == orderDetailId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> codes(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static JSONObject carRow(JSONObject car) {
        JSONObject o = new JSONObject(true);
        for (String f : new String[]{"carBuyerId", "carNo", "carType", "carStatus", "status", "carParaId",
                "carParaName", "carNoColor", "carNoColorName", "goodsType", "goodsTypeName", "carrierName",
                "validityDate", "createDate"}) {
            o.put(f, car.get(f));
        }
        return o;
    }

    private JSONObject carDetail(JSONObject car) {
        JSONObject o = carRow(car);
        o.put("remark", car.getString("remark"));
        o.put("carCard", car.getString("carCard"));
        String cardPath = car.getString("cardPath");
        o.put("cardPath", cardPath);
        JSONArray urls = new JSONArray();
        for (String bizId : codes(cardPath)) {
            urls.add(store.file(bizId) != null ? store.fileUrl(bizId) : store.url(bizId));
        }
        o.put("fullPathList", urls);
        return o;
    }

    private JSONObject car(Req req, long carBuyerId) {
        JSONObject car = store.find("cars", "carBuyerId", carBuyerId);
        if (car == null || car.getLongValue("memberId") != req.memberId()) {
            throw Reply.fail(400, "车辆不存在");
        }
        return car;
    }

    /** The dicts of one vehicle kind (tractorType / trailerType) with plate colours and goods types. */
    private JSONObject attributes(String kind) {
        JSONObject o = new JSONObject(true);
        for (String type : new String[]{kind, "carNoColor", "goodsType"}) {
            JSONArray items = new JSONArray();
            for (JSONObject d : store.findAll("dicts", "dictType", type)) {
                JSONObject item = new JSONObject(true);
                item.put("itemCode", d.getString("uid"));
                item.put("extend1", d.getString("textName"));
                items.add(item);
            }
            o.put(type, items);
        }
        return o;
    }

    /** carNo, carType and the three dict choices checked; the plate must be new for the company. */
    private JSONObject carData(Req req) {
        String carNo = req.need("carNo").toUpperCase();
        if (!carNo.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,6}[\\u4e00-\\u9fa5]?")) {
            throw Reply.fail(400, "车牌号码格式错误");
        }
        String carType = req.need("carType");
        if (!Arrays.asList("10", "20").contains(carType)) {
            throw Reply.fail(400, "车辆类型有误");
        }
        JSONObject data = new JSONObject(true);
        data.put("carNo", carNo);
        data.put("carType", carType);
        dict(req, data, "20".equals(carType) ? "trailerType" : "tractorType", "carParaId", "carParaName");
        dict(req, data, "carNoColor", "carNoColor", "carNoColorName");
        dict(req, data, "goodsType", "goodsType", "goodsTypeName");
        return data;
    }

    private void dict(Req req, JSONObject data, String dictType, String codeKey, String nameKey) {
        String code = req.need(codeKey);
        for (JSONObject d : store.findAll("dicts", "dictType", dictType)) {
            if (code.equals(d.getString("uid"))) {
                data.put(codeKey, code);
                data.put(nameKey, d.getString("textName"));
                return;
            }
        }
        throw Reply.fail(400, nameKey + "有误");
    }

    private void checkPlate(long memberId, String carNo, String carType, JSONObject except) {
        for (JSONObject car : store.findAll("cars", "memberId", memberId)) {
            if (car != except && carNo.equals(car.getString("carNo")) && carType.equals(car.getString("carType"))) {
                throw Reply.fail(400, "该车辆已添加");
            }
        }
    }

    /** A new car waits for the platform's review (carStatus "10"). */
    private Reply addCar(Req req) {
        long memberId = req.memberId();
        JSONObject data = carData(req);
        checkPlate(memberId, data.getString("carNo"), data.getString("carType"), null);
        JSONObject car = new JSONObject(true);
        car.put("carBuyerId", store.nextId());
        car.put("memberId", memberId);
        car.putAll(data);
        car.put("carStatus", "10");
        car.put("status", "20");
        car.put("createDate", store.now());
        store.table("cars").add(car);
        return Reply.ok();
    }

    /** New photos (bizIds of CarUploadImg) and data; the car goes back to review. */
    private Reply carUpdate(Req req) {
        JSONObject car = car(req, req.body.getLongValue("carBuyerId"));
        JSONObject data = carData(req);
        checkPlate(req.memberId(), data.getString("carNo"), data.getString("carType"), car);
        List<String> bizIds = codes(req.str("bizIds"));
        if (bizIds.isEmpty()) {
            throw Reply.fail(400, "至少上传一张图片");
        }
        for (String bizId : bizIds) {
            if (store.file(bizId) == null && !codes(car.getString("cardPath")).contains(bizId)) {
                throw Reply.fail(400, "图片不存在，请重新上传");
            }
        }
        car.putAll(data);
        car.put("cardPath", String.join(",", bizIds));
        car.put("carStatus", "10");
        return Reply.ok();
    }

    private Reply carDelete(Req req) {
        store.table("cars").remove(car(req, req.qLong("carBuyerId", 0)));
        return Reply.ok();
    }

    private Reply carUploadImg(Req req) {
        Req.Upload file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            throw Reply.fail(400, "请选择图片");
        }
        JSONObject o = new JSONObject(true);
        o.put("bizId", store.saveFile(file.fileName, file.contentType, file.bytes));
        return Reply.ok(o);
    }
}
