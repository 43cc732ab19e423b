/*
 * Frames Message objects as a 4-byte big-endian length followed by that many bytes of UTF-8 JSON,
 * written with fastjson in encode and read back in decode.
 */
package com.belreria.user.service.netty;

import com.alibaba.fastjson.JSON;
import com.belreria.user.dao.entity.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageCodec;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * @describe json序列化后的数据进行解析处理
 */
public class JSONMessageCodes extends ByteToMessageCodec<Message> {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> list) throws Exception {

        // At least five bytes are needed: four for the length plus body data, so a zero-length
        // frame is not decoded until a fifth byte arrives.
        if(buf.readableBytes() >= 5){

            buf.markReaderIndex();
            int length =buf.readInt();
            if(length < 0){
                throw new CorruptedFrameException("negative length: " + length);
            }
            // The body is incomplete, so the read position goes back to before the length; the
            // codec calls decode again when more bytes arrive.
            if(buf.readableBytes()<length){
                buf.resetReaderIndex();
            }else{
                byte[] body = new byte[length];
                buf.readBytes(body);

                // json形式的字节数字反序列化,转换成我们自己的Model
                Message message = JSON.parseObject(new String(body, "UTF-8"),
                        Message.class);

                list.add(message);
            }
        }
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Message message, ByteBuf buf) throws Exception {

        byte[] data = JSON.toJSONString(message).getBytes("UTF-8");
        // writeInt writes big-endian, matching readInt in decode.
        buf.writeInt(data.length);
        buf.writeBytes(data);

    }
}
