package com.normerio.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 데이터 송수신하기 위한 클래스
 */

public class ClientSocket {
    //Client Socket 객체
    private Socket socket = null;
    //데이터 수신 객체
    private DataInputStream input = null;
    //데이터 송신 객체
    private DataOutputStream output = null;

    private int timeout = 30000;        // 타임아웃 설정
    private int maxMessageSize =        // 클라이언트가 허용하는 서버 전문의 최대 크기
            100*1024;   // 100KB

    private String host;
    private int port;

    public ClientSocket() {
    }

    public ClientSocket(String strHostIp, int iPort) {
        this.host = strHostIp;
        this.port = iPort;
        System.out.println("DEBUG : HOST="+ host);
        System.out.println("DEBUG : PORT="+ port);
    }

    /** Socket에 데이터 쓰기
     * @param output - 출력 객체
     * @param data - 데이터
     * @throws Exception
     */
    private void writeMessage(
            DataOutputStream output,
            byte[] data) throws Exception {
        try {
            output.writeInt(data.length);
            output.write(data);
            output.flush();
        }catch(IOException e){
            System.out.println("ERROR : ClientSocket.write Exception  :::데이터 송신 중 오류가 발생하였습니다."+ e.toString());
            throw new Exception("데이터 송신 중 오류가 발생하였습니다."+ e.toString());
        }
    }

    /** Socket에서 데이터 읽기
     * @param input - 입력객체
     * @return - 읽어진 데이터
     * @throws Exception
     */
    private byte[] readMessage(DataInputStream input) throws Exception {
        int byteReadCount=0;

        try{
            int messageSize = input.readInt();
            System.out.println("INFO : 결과 수신 시작");

            //데이터 크기 확인
            if ( ( messageSize < 1) || ( messageSize > maxMessageSize ) ) {
                throw new Exception("수신 메시지 크기 오류(0 또는 너무 큼 : "+  maxMessageSize +" 이상 : "+  messageSize);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte buffer[] = new byte[messageSize];

            do{
                int tmpcount = input.read(buffer,0,messageSize-byteReadCount);
                if (tmpcount < 0) throw new EOFException();
                baos.write(buffer,0,tmpcount);
                byteReadCount +=tmpcount;
            }
            while (byteReadCount < messageSize);

            byte[] rtndata = baos.toByteArray();
            baos.close();

            return rtndata;
        }
        catch(EOFException e){
            System.out.println("ERROR : ClientSocket.read Exception  :::데이터 수신 중 오류가 발생하였습니다."+ e.toString());
            throw new Exception("서버 데이터 수신 에러 : Empty message : " + e.toString());
        }

        catch(Exception e){
            System.out.println("ERROR : ClientSocket.read Exception  :::데이터 수신 중 오류가 발생하였습니다."+ e.toString());
            throw new Exception("데이터 수신 중 오류가 발생하였습니다."+ e.toString());
        }
    }

    /** 스트림을 닫는다.
     * @throws Exception
     */
    public void close()throws Exception{

        try{
            if(input != null)
            {
                input.close();
                input =null;
            }
        }
        catch(Exception e){
            System.out.println("ERROR : ClientSocket.close Exception  :::"+ e.toString());
            throw new Exception("소켓을 닫는 중 오류가 발생했습니다."+ e.toString());
        }

        try{
            if(output != null)
            {
                output.close();
                output=null;
            }
        }
        catch(Exception e){
            System.out.println("ERROR : ClientSocket.close Exception  :::"+ e.toString());
            throw new Exception("소켓을 닫는 중 오류가 발생했습니다."+ e.toString());
        }
        //Socket 닫는다
        try{
            if(socket!=null){
                socket.close();
                socket=null;
            }
        }
        catch(Exception e){
            System.out.println("ERROR : ClientSocket.close Exception  :::"+ e.toString());
            throw new Exception("소켓을 닫는 중 오류가 발생했습니다."+ e.toString());
        }
    }


    /** Socket의 속성 중 디폴트 값 timeout (30000 msec)을  변경한다.  <br>
     * @param timeout - timeout으로 설정할 값으로 java.net.Socket 의 레퍼런스에서 Socket.setSoTimeout()
     * 에서 타임아웃으로 간주됩니다.
     */
    public void setTimeout(int timeout){
        this.timeout = timeout;
    }

    /**
     * 접속할 Server 설정
     * @param serverIp
     * @param serverPort
     */
    public void setServer(String serverIp, int serverPort){
        this.host = serverIp;
        this.port = serverPort;
        System.out.println("DEBUG : HOST="+ this.host);
        System.out.println("DEBUG : PORT="+ this.port);
    }

    /** sends the request in bytes over the connected socket and reads the response
     * from the host, returning the response received in byte format.
     *
     * @param request byte-type array
     * @return the server response as byte-type array
     * @exception Exception
     */

    public byte[] send(byte[] request)
            throws Exception {

        try {
            writeMessage(output,request);

            return  readMessage(input);

        } catch ( Exception cle) {

            System.out.println("ERROR : ClientSocket.send Exception  :::통신 중 오류가 발생하였습니다."+ cle.toString());

            throw new Exception("통신 중 오류가 발생하였습니다."+ cle.toString());
        }
    }

    @Override
    protected void finalize()throws Exception{
        close();
    }

    /**Socket에 연결한다.
     * @param strHostIp Server IP Address
     * @param iPort Server Port
     * @throws Exception
     */
    public void connect(String strHostIp, int iPort)throws Exception{
        try{
            if(socket == null){
                socket = new Socket(InetAddress.getByName(strHostIp),iPort);
                socket.setSoTimeout(timeout);	//타임아웃 설정
            }
            if(output == null){
                output = new DataOutputStream(socket.getOutputStream());
            }
            if(input == null){
                input = new DataInputStream(socket.getInputStream());
            }
        }
        catch(Exception e){
            e.toString();
            System.out.println("ERROR : ClientSocket.connect Exception  :::IP:"+ strHostIp+":PORT :"+ iPort+":connect:"+ e.toString());
            throw new Exception("IP:"+ strHostIp+":PORT :"+ iPort+":connect:"+ e.toString());
        }
    }



}
