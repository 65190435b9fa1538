/*
 * Holds one stored account: company tax number, company password, company name, and the service
 * user's name and password, with two keys derived from them by string concatenation.
 */
package si.valrinia.next.mobile.android.security.account_list;

public class SAccountCredentialsGlobal {
    private String company_tax;
    private String company_pass;
    private String valrinia_username;
    private String valrinia_password;
    private String company_name;
    public SAccountCredentialsGlobal(){}
    /**
     * Arguments come in the order tax, name, company password, user, password, not in field order.
     */
    public SAccountCredentialsGlobal(String companytax, String companyname, String companypass, String user, String pass){
        company_tax = companytax;
        company_name = companyname;
        company_pass = companypass;
        valrinia_username = user;
        valrinia_password = pass;
    }

    public String getValrinia_username() {
        return valrinia_username;
    }

    public void setValrinia_username(String valrinia_username) {
        this.valrinia_username = valrinia_username;
    }

    public String getValrinia_password() {
        return valrinia_password;
    }

    public void setValrinia_password(String valrinia_password) {
        this.valrinia_password = valrinia_password;
    }

    public String getCompany_tax() {
        return company_tax;
    }

    public void setCompany_tax(String company_tax) {
        this.company_tax = company_tax;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_pass() {
        return company_pass;
    }

    public void setCompany_pass(String company_pass) {
        this.company_pass = company_pass;
    }
    /**
     * Joins tax, name and username with no separator; for example, tax 123, name X and user u give
     * 123Xu, and a null part appears as the text null. AAccountList compares this value to detect
     * a change of chosen account.
     */
    public String getSignature(){
        return company_tax+company_name+valrinia_username;
    }
    /**
     * Leaves out the company name, so renaming a company keeps this value unchanged while
     * getSignature changes.
     */
    public String getSignatureForCaching(){
        return company_tax+valrinia_username;
    }
}
