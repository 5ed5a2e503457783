// Stand-in for the mPaaS push RPC model (alipay.yunpushcore.rpc): result of a bind call.
package alipay.yunpushcore.rpc;

public class ResultPbPB {

    public boolean success;
    public String code;
}
