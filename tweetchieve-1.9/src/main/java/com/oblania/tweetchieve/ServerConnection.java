package com.oblania.tweetchieve;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * One request per instance: the constructor sends msg, reads until the server closes the socket,
 * and keeps the reply as text.
 */
public class ServerConnection {

    private String response = "";

    public ServerConnection(byte[] msg) {
        // The host is a setting (-Dtweetchieve.server), so the mod can be pointed at a stand-in.
        try(Socket socket = new Socket(System.getProperty("tweetchieve.server", "modserver.example"), 5560)){
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());

            out.write(msg);

            int read = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream fullmessage = new ByteArrayOutputStream();

            // Reading ends only at end of stream, so the server must close the connection after it
            // replies.
            while ((read = in.read(buffer)) != -1) {
                fullmessage.write(buffer, 0, read);
            }
            socket.close();

            // Decoded once, so a character split between two reads stays whole.
            response = fullmessage.toString();

        }catch(Exception e){
            // Any failure leaves response as "", which callers see as an empty reply.
            e.printStackTrace();
        }
    }

    /**
     * Method that returns the reponse from the server in a string format.
     * @return
     */
    public String getResponseAsString(){
        return response;
    }

    /**
     * Method that returns the reponse from the server in a raw byte array.
     * @return
     */
    public byte[] getResponseAsByteArray(){
        // The bytes are re-encoded from the decoded string using the platform charset.
        return response.getBytes();
    }

}
