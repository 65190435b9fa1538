/*
 * Bundles everything needed to describe one list screen: the row type token, the logic object, the
 * column attributes and weights, and the paired request and response. It only stores these objects
 * by reference through its constructor and setters, and adds no logic of its own.
 */
package si.valrinia.next.mobile.common.misc.structs;

import java.util.List;

import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public class SList<T> {
    /**
     * Runtime class token for T, matching the element type of the response.
     */
    private Class<T> cls;
    /**
     * Despite its name this is an int, not text.
     */
    private int functionalityName;
    private IRestGeneric functionalityLogic;
    private List<SAttribute> attributes;
    /**
     * Relative column widths, kept separate from the attributes list.
     */
    private List<Integer> columnWeights;
    private SListRequest request;
    private SListResponse<T> response;

    public SList(Class<T> cls,
                 int functionalityName,
                 IRestGeneric functionalityLogic,
                 List<SAttribute> attributes,
                 List<Integer> columnWeights,
                 SListRequest request,
                 SListResponse<T> response) {
        // The lists and objects are stored as given, not copied, so later changes made by the
        // caller show up here.
        this.cls = cls;
        this.functionalityName = functionalityName;
        this.functionalityLogic = functionalityLogic;
        this.attributes = attributes;
        this.columnWeights = columnWeights;
        this.request = request;
        this.response = response;
    }

    public Class<T> getCls() {
        return cls;
    }

    public void setCls(Class<T> cls) {
        this.cls = cls;
    }

    public int getFunctionalityName() {
        return functionalityName;
    }

    public void setFunctionalityName(int functionalityName) {
        this.functionalityName = functionalityName;
    }

    public IRestGeneric getFunctionalityLogic() {
        return functionalityLogic;
    }

    public void setFunctionalityLogic(IRestGeneric functionalityLogic) {
        this.functionalityLogic = functionalityLogic;
    }

    public List<SAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<SAttribute> attributes) {
        this.attributes = attributes;
    }

    public List<Integer> getColumnWeights() {
        return columnWeights;
    }

    public void setColumnWeights(List<Integer> columnWeights) {
        this.columnWeights = columnWeights;
    }

    public SListRequest getRequest() {
        return request;
    }

    public void setRequest(SListRequest request) {
        this.request = request;
    }

    public SListResponse<T> getResponse() {
        return response;
    }

    public void setResponse(SListResponse<T> response) {
        this.response = response;
    }
}
