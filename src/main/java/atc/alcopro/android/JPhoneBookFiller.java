/*
 * Plain record holding a first name, a last name and an ALCOID value.
 */
package atc.alcopro.android;

public class JPhoneBookFiller
{
    public String jFirstName;
    public String jLastName;
    public String jALCOID;
}
