package android.support.v4.security;

import android.content.Context;

import com.callebex.security.Exception.GameGuardException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.spec.KeySpec;

public class DexDecryptor
{

    private final String filesDirPath;

    private static final int PROTOCOL_VERSION = 1;

    private PublicKey publicKey;

    public DexDecryptor(Context context){

        filesDirPath = context.getFilesDir().getAbsolutePath() + GameGuardException.decodeString("");
    }

    public byte[] readPayload(byte[] payload)
            throws Exception
    {
        byte[] result;
        try
        {
            Class<?> inputClass = Class.forName(HiddenString.decode(""));
            Object input = inputClass.getConstructor(byte[].class).newInstance(new Object[] {
                    payload
            });
            byte[] header = new byte[16];
            Method readMethod = inputClass.getMethod(GameGuardException.decodeString(""), byte[].class, int.class, int.class);
            readMethod.invoke(input, header, 0, 3);
            // magic "SOX" followed by a little-endian format version
            if(header[0] == 83 && header[1] == 79 && header[2] == 88)
            {
                readMethod.invoke(input, header, 0, 2);
                if((short)((short)header[0] | (short)header[1] << 8) == 1)
                {
                    // skip the remaining header fields; the last 16 bytes name the key file
                    readMethod.invoke(input, header, 0, 1);
                    readMethod.invoke(input, header, 0, 2);
                    readMethod.invoke(input, header, 0, 2);
                    readMethod.invoke(input, header, 0, 4);
                    readMethod.invoke(input, header, 0, 4);
                    readMethod.invoke(input, header, 0, 16);
                    readMethod.invoke(input, header, 0, 16);
                    readMethod.invoke(input, header, 0, 16);
                    byte[] fileKey = null;
                    if(header[0] != 0 && header[1] != 0 && header[14] != 0 && header[15] != 0)
                    {
                        File file = new File(filesDirPath + toHex(header));
                        if(!file.exists())
                            return null;
                        FileInputStream keyStream = new FileInputStream(file);
                        keyStream.read(header);
                        // the first block selects which of the following 16-byte blocks is the key
                        int keyIndex = (Math.abs(header[0] << 24 | header[4] << 16 | header[8] << 8 | header[12]) + 1) % 64;
                        for(int block = 1; block < 64; block++)
                        {
                            keyStream.read(header);
                            if(block == keyIndex)
                            {
                                fileKey = new byte[16];
                                System.arraycopy(header, 0, fileKey, 0, 16);
                            }
                        }
                        keyStream.close();
                    }
                    readMethod.invoke(input, header, 0, 4);
                    int keyLength = (header[3] & 0xff) << 24 | (header[2] & 0xff) << 16 | (header[1] & 0xff) << 8
                            | header[0] & 0xff;
                    if(keyLength < 0 || keyLength > payload.length)
                        return null;
                    byte[] encryptedKey = new byte[keyLength];
                    Method readArray = inputClass.getMethod(HiddenString.decode(""), byte[].class);
                    readArray.invoke(input, new Object[] {
                            encryptedKey
                    });
                    Class<?> cipherClass = Class.forName(GameGuardException.decodeString(""));
                    Method getInstance = cipherClass.getMethod(HiddenString.decode(""), String.class);
                    Object keyCipher = getInstance.invoke(null, GameGuardException.decodeString(""));
                    Method init = cipherClass.getMethod(HiddenString.decode(""), int.class,
                            Class.forName(GameGuardException.decodeString("")));
                    init.invoke(keyCipher, 2, publicKey);
                    Method doFinal = cipherClass.getMethod(HiddenString.decode(""), byte[].class);
                    byte[] sessionKey = (byte[])doFinal.invoke(keyCipher, new Object[] {
                            encryptedKey
                    });
                    if(fileKey != null)
                    {
                        Object fileCipher = getInstance.invoke(null, GameGuardException.decodeString(""));
                        Object fileKeySpec = Class.forName(HiddenString.decode(""))
                                .getConstructor(byte[].class, String.class)
                                .newInstance(fileKey, GameGuardException.decodeString(""));
                        init.invoke(fileCipher, 2, fileKeySpec);
                        sessionKey = (byte[])doFinal.invoke(fileCipher, new Object[] {
                                sessionKey
                        });
                    }
                    Object bodyCipher = getInstance.invoke(null, HiddenString.decode(""));
                    Object bodyKeySpec = Class.forName(GameGuardException.decodeString(""))
                            .getConstructor(byte[].class, String.class).newInstance(sessionKey, HiddenString.decode(""));
                    init.invoke(bodyCipher, 2, bodyKeySpec);
                    Class<?> outputClass = Class.forName(GameGuardException.decodeString(""));
                    Object output = outputClass.getConstructor((Class[])null).newInstance((Object[])null);
                    byte[] buffer = new byte[1024];
                    Method update = cipherClass.getMethod(HiddenString.decode(""), byte[].class, int.class, int.class);
                    Method write = outputClass.getMethod(GameGuardException.decodeString(""), byte[].class);
                    while(true)
                    {
                        int count = (Integer)readArray.invoke(input, new Object[] {
                                buffer
                        });
                        if(count == -1)
                            break;
                        write.invoke(output, update.invoke(bodyCipher, buffer, 0, count));
                    }
                    write.invoke(output, cipherClass.getMethod(HiddenString.decode(""), (Class[])null).invoke(bodyCipher, (Object[])null));
                    inputClass.getMethod(GameGuardException.decodeString(""), (Class[])null).invoke(input, (Object[])null);
                    outputClass.getMethod(HiddenString.decode(""), (Class[])null).invoke(output, (Object[])null);
                    return PayloadUnpacker.unpack((byte[])outputClass.getMethod(GameGuardException.decodeString(""),
                            (Class[])null).invoke(output, (Object[])null));
                }
                result = null;
            }
            else
            {
                result = null;
            }
        }
        catch(Exception exception)
        {
            result = null;
            exception.printStackTrace();
        }
        return result;
    }

    public void initPublicKey(byte[] keyBytes)
            throws GeneralSecurityException
    {
        try
        {
            Object keySpec = Class.forName(GameGuardException.decodeString(""))
                    .getConstructor(byte[].class).newInstance(new Object[] {
                            keyBytes
                    });
            Class<?> keyFactoryClass = Class.forName(HiddenString.decode(""));
            Object keyFactory = keyFactoryClass.getMethod(GameGuardException.decodeString(""), String.class)
                    .invoke(null, HiddenString.decode(""));
            publicKey = (PublicKey)keyFactoryClass.getMethod(GameGuardException.decodeString(""),
                    KeySpec.class).invoke(keyFactory, keySpec);
            return;
        }
        catch(Exception exception)
        {
            throw new GeneralSecurityException(exception);
        }
    }

    public boolean decryptFileTo(String sourceName, String targetName)
            throws IOException, InvalidKeyException
    {
        try
        {
            Class<?> inputClass = Class.forName(HiddenString.decode(""));
            Object input = inputClass.getConstructor(String.class)
                    .newInstance(filesDirPath + sourceName);
            byte[] header = new byte[16];
            Method readMethod = inputClass.getMethod(GameGuardException.decodeString(""), byte[].class, int.class, int.class);
            readMethod.invoke(input, header, 0, 3);
            // magic "SOX" followed by a little-endian format version
            if(header[0] == 83 && header[1] == 79 && header[2] == 88)
            {
                readMethod.invoke(input, header, 0, 2);
                if((short)((short)header[0] | (short)header[1] << 8) != 1)
                    return false;
                // skip the remaining header fields; the last 16 bytes name the key file
                readMethod.invoke(input, header, 0, 1);
                readMethod.invoke(input, header, 0, 2);
                readMethod.invoke(input, header, 0, 2);
                readMethod.invoke(input, header, 0, 4);
                readMethod.invoke(input, header, 0, 4);
                readMethod.invoke(input, header, 0, 16);
                readMethod.invoke(input, header, 0, 16);
                readMethod.invoke(input, header, 0, 16);
                byte[] fileKey = null;
                if(header[0] != 0 && header[1] != 0 && header[14] != 0 && header[15] != 0)
                {
                    int lastIndexOf = sourceName.lastIndexOf('/');
                    File file = new File(String.format(HiddenString.decode(""),
                            sourceName.substring(0, lastIndexOf), toHex(header)));
                    if(!file.exists())
                        return false;
                    FileInputStream keyStream = new FileInputStream(file);
                    keyStream.read(header);
                    // the first block selects which of the following 16-byte blocks is the key
                    int keyIndex = (Math.abs(header[0] << 24 | header[4] << 16 | header[8] << 8 | header[12]) + 1) % 64;
                    for(int block = 1; block < 64; block++)
                    {
                        keyStream.read(header);
                        if(block == keyIndex)
                        {
                            fileKey = new byte[16];
                            System.arraycopy(header, 0, fileKey, 0, 16);
                        }
                    }
                    keyStream.close();
                }
                readMethod.invoke(input, header, 0, 4);
                int keyLength = (header[3] & 0xff) << 24 | (header[2] & 0xff) << 16 | (header[1] & 0xff) << 8
                        | header[0] & 0xff;
                long sourceLength = new File(filesDirPath + sourceName).length();
                if(keyLength < 0 || keyLength > sourceLength)
                    return false;
                byte[] encryptedKey = new byte[keyLength];
                Method readArray = inputClass.getMethod(GameGuardException.decodeString(""), byte[].class);
                readArray.invoke(input, new Object[] {
                        encryptedKey
                });
                Class<?> cipherClass = Class.forName(HiddenString.decode(""));
                Method getInstance = cipherClass.getMethod(GameGuardException.decodeString(""), String.class);
                Object keyCipher = getInstance.invoke(null, HiddenString.decode(""));
                Method init = cipherClass.getMethod(GameGuardException.decodeString(""), int.class,
                        Class.forName(HiddenString.decode("")));
                init.invoke(keyCipher, 2, publicKey);
                Method doFinal = cipherClass.getMethod(GameGuardException.decodeString(""), byte[].class);
                byte[] sessionKey = (byte[])doFinal.invoke(keyCipher, new Object[] {
                        encryptedKey
                });
                if(fileKey != null)
                {
                    Object fileCipher = getInstance.invoke(null, HiddenString.decode(""));
                    Object fileKeySpec = Class.forName(GameGuardException.decodeString(""))
                            .getConstructor(byte[].class, String.class).newInstance(fileKey, HiddenString.decode(""));
                    init.invoke(fileCipher, 2, fileKeySpec);
                    sessionKey = (byte[])doFinal.invoke(fileCipher, new Object[] {
                            sessionKey
                    });
                }
                Object bodyCipher = getInstance.invoke(null, GameGuardException.decodeString(""));
                Object bodyKeySpec = Class.forName(HiddenString.decode(""))
                        .getConstructor(byte[].class, String.class).newInstance(sessionKey, GameGuardException.decodeString(""));
                init.invoke(bodyCipher, 2, bodyKeySpec);
                Class<?> outputClass = Class.forName(HiddenString.decode(""));
                Object output = outputClass.getConstructor((Class[])null).newInstance((Object[])null);
                byte[] buffer = new byte[1024];
                Method update = cipherClass.getMethod(GameGuardException.decodeString(""), byte[].class,
                        int.class, int.class);
                Method write = outputClass.getMethod(HiddenString.decode(""), byte[].class);
                while(true)
                {
                    int count = (Integer)readArray.invoke(input, new Object[] {
                            buffer
                    });
                    if(count == -1)
                        break;
                    write.invoke(output, update.invoke(bodyCipher, buffer, 0, count));
                }
                write.invoke(output,
                        cipherClass.getMethod(GameGuardException.decodeString(""), (Class[])null)
                        .invoke(bodyCipher, (Object[])null));
                inputClass.getMethod(HiddenString.decode(""), (Class[])null).invoke(input, (Object[])null);
                outputClass.getMethod(GameGuardException.decodeString(""), (Class[])null).invoke(output, (Object[])null);
                byte[] plain = PayloadUnpacker.unpack((byte[])outputClass.getMethod(HiddenString.decode(""), (Class[])null)
                        .invoke(output, (Object[])null));
                FileOutputStream out = new FileOutputStream(filesDirPath + targetName);
                out.write(plain);
                out.close();
                inputClass.getMethod(GameGuardException.decodeString(""), (Class[])null).invoke(input, (Object[])null);
                return true;
            }
            return false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    public static String toHex(byte[] bytes)
    {
        if(bytes == null || bytes.length == 0)
        {
            return null;
        }
        StringBuffer stringbuffer = new StringBuffer(bytes.length * 2);
        for(int i = 0; i < bytes.length; i++)
        {
            String hex = HiddenString.decode("") + Integer.toHexString(bytes[i] & 255);
            stringbuffer.append(hex.substring(hex.length() - 2));
        }
        return stringbuffer.toString();
    }
}
