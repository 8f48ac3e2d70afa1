/*
 * Base for activities that talk to the server. onCreate builds a ConnectionServer for this
 * activity and registers the activity as its ConnectionEvent listener, so server text arrives in
 * messageServer and failures arrive in error. Subclasses override messageJson to handle replies
 * and must call super.onCreate before using server.
 */
package com.braranex.xlocates;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.braranex.xlocates.connection.ConnectionEvent;
import com.braranex.xlocates.connection.ConnectionServer;
import com.braranex.xlocates.util.Util;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements ConnectionEvent {
    protected ConnectionServer server;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        server = new ConnectionServer(this);
        server.addConnectionEvent(this);
    }

    public void onClick(View v) {

    }

    @Override
    public void error(String message) {
        Util.showDialogError(this, message);
    }

    @Override
    public void messageServer(String message) {
       try{
           // Text that is not a JSON object, or an exception thrown by messageJson, is caught and
           // its message is shown through error.
           messageJson(new JSONObject(message));
       }catch(Exception e){
           error(e.getMessage());
       }
    }

    public void messageJson(JSONObject message){

    }

    public void info(String info){
        Util.showDialogInfo(this, info);
    }

    public void finisAction(){
        finish();
    }
}
