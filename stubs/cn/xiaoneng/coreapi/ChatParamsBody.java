// Stand-in for the Xiaoneng chat SDK's chat parameters: plain fields.
package cn.xiaoneng.coreapi;

public class ChatParamsBody {
    public String startPageTitle, startPageUrl, matchstr, erpParam, kfuid;
    public final ItemParams itemparams = new ItemParams();

    public static class ItemParams {
        public int appgoodsinfo_type, clientgoodsinfo_type, clicktoshow_type;
        public String goods_id, goods_name, goods_price, goods_image, goods_url, itemparam;
    }
}
