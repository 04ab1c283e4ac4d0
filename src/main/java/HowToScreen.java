/**
 * How to play.
 */
public class HowToScreen extends BaseScreen
{
    public HowToScreen(int selected, int screenId)
    {
        // Takes its selection and screen id from the caller, so back() routes it by whatever id it
        // is given.
        super(selected, screenId);
        title  = "\u73a9\u6cd5";
        // isList is false, so these rows are static text; draw wraps each one every perLine
        // characters onto as many lines as it needs.
        isList = false;
        rows   = new String[] { "\u79fb\u52a8\u7bee\u5b50\u63a5\u4f4f\u843d\u4e0b\u7684\u7269\u54c1\uff0c\u6bcf\u63a5\u4f4f\u4e00\u4e2a\u5f971\u5206\u3002",
            "\u6f0f\u63a5\u4e00\u4e2a\u5931\u53bb\u4e00\u6761\u751f\u547d\u3002\u5f97\u5206\u8fbe\u5230\u76ee\u6807\u5373\u8fc7\u5173\u5e76\u83b7\u5f97\u91d1\u5e01\uff0c\u751f\u547d\u7528\u5b8c\u5219\u5931\u8d25\u3002",
            "\u91d1\u5e01\u53ef\u4ee5\u5728\u5546\u5e97\u8d2d\u4e70\u989d\u5916\u751f\u547d\u3002" };
    }
}
