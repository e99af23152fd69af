/*
 * Looks up a user's profile in two chained background steps. A mode 0 task gets a board id and a
 * "msgid---username" string, reads that message's page and keeps the first usrid value it finds.
 * Its onPostExecute then starts a mode 1 task with that id, which downloads the profile page as
 * one string. That task loads the page into the host's web view. Both steps reach the UI only
 * through the fragment's host, which is null once the fragment is detached.
 */
package app.forum;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrovel.maniac.userinfo.userinfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/** 
user information AsyncTask
*/
public final class UserInfoTask extends AsyncTask
{
//mode = 0 userid, any other mode userinfo
public final UserInfoFragment fragment;
public final int mode;

public UserInfoTask(UserInfoFragment paramfragment, int pitem) {
super();
mode = pitem;
fragment = paramfragment;
}

@Override
public final Object doInBackground(Object[] args){
String uid ="";
String pmWorkerFragmentURI = "https://maniac-forum.de/forum/pxmboard.php?mode=userprofile&usrid=";

UserInfoFragment f = fragment;
String[] params = (String[]) args;
URL url = null;


switch (mode) {
case 0: {
BufferedReader rd = null;

//Extract message id and user name, given as "msgid---username"
int i  = params[1].indexOf("---");
String tmsgid = params[1].substring(0,i);
String username = params[1].substring(i+3,params[1].length());
Log.d("MUSERNAME",username);
try {
url = new URL("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid="+params[0]+"&msgid="+tmsgid);


} catch(MalformedURLException e){
e.printStackTrace();
url = null;

}
boolean wlos=true;
String line;
  try {
  rd = new BufferedReader(new InputStreamReader(UserInfoFragment.openStream(f, url), "UTF-8"));
  // Reading goes on to the end of the page after a match; only cancellation stops it early.
  while ((line = rd.readLine()) != null && !isCancelled()   ) {
  //extract the userid of the first user link
  if ( wlos && line.indexOf("usrid=")>0) {
  wlos=false;
  line=line.substring(line.indexOf("usrid="));
  // For a line holding usrid=17" the substring starts at "usrid=17", and characters 6 up to the
  // next quote give "17"; with no quote after it, indexOf is -1 and the throw reaches the generic
  // catch.
  uid = line.substring(6,line.indexOf("\""));

  }
  }
 } catch (IOException ex){
 // After an IOException the method still returns, with uid possibly empty.
 ex.printStackTrace();
 } catch(Exception e){
Log.d("mWorkerFragmentGetUserIDFromName","CONNECTION\u00a0Timeout");
// A null result tells onPostExecute that the lookup failed, so no profile task is started.
return null;
}
finally{
 if (rd != null) {
 try {
 rd.close();
 } catch(IOException ioe){
 }
 }
}

// uid stays "" when no link matched; username is returned but onPostExecute only reads index 0.
return new String[]{uid,username};
}

default: {
StringBuilder builder = new StringBuilder();
BufferedReader reader = null;
//load the profile page of this usrid
try {
url = new URL(pmWorkerFragmentURI + params[0]);

} catch (MalformedURLException e) {
e.printStackTrace();
url =  null;
}
try {
reader = new BufferedReader(new InputStreamReader(UserInfoFragment.openStream(f, url), "UTF-8"));
String line;
// readLine drops line terminators, so the page is joined without newlines.
for (; (line = reader.readLine()) != null;) {
Log.d("USERINFO LINE" ,line);
builder.append(line);

}
} catch (IOException ie) {
// On an IOException, whatever was read so far, possibly an empty string, is still loaded.
ie.printStackTrace();

} finally {
if (reader != null)
try {
reader.close();
} catch (IOException localIOException){
}
}

return builder.toString();
}
}


}

@Override
public final void onPostExecute(Object result){
int item = mode;
UserInfoFragment userInfoFragment = fragment;

switch (item) {
case 0:
// null: the message page could not be read, so no profile task follows.
if (result == null) {
if (userInfoFragment.host != null) ((userinfo) userInfoFragment.host).setLoading(Boolean.FALSE);
break;
}
String uid = ((String[]) result)[0];
// The follow-up task starts from onPostExecute on the UI thread, even when uid is empty.
new UserInfoTask(userInfoFragment, 1).execute(new String[]{uid});
break;
default:



String data = (String) result;
 // Skips the UI update when the fragment has been detached since the task started.
 if ( userInfoFragment.host  != null ) {
final userinfo userInfo = (userinfo) userInfoFragment.host;
userInfo.setLoading(Boolean.FALSE);
// The base URL lets relative links and resources in the profile page resolve against the forum
// path.
userInfo.webView.loadDataWithBaseURL("https://maniac-forum.de/forum", data, "text/html", "utf-8",null);
}
} 
 


}

@Override
public void onPreExecute(){
int item = mode;
// Both modes only defer to the superclass.
switch (item) {
case 0:
super.onPreExecute();
break;
default:
super.onPreExecute();
break;
}


}
}
